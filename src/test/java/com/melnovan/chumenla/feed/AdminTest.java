/*
 * Signs in as the backend's seeded admin, opens a newly registered person's profile and follows
 * its user id row to AdminCActivity. There it checks the moderation switches: an advert mark is
 * refused with a toast, a gag asks for a day count, and forbidding posts is confirmed in a dialog
 * and stored on the server. The same person then becomes the saved user, and AddDynamicCActivity
 * must disable publishing and close once its notice is confirmed. The two parts share state only
 * through the server and CommonUtils.saveUserInfo, so the order of the save calls decides whom
 * each screen acts as.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.AddDynamicCActivity;
import com.melnovan.chumenla.cactivity.AdminCActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

import localserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The seeded admin moderates a person from the profile's admin entry (AdminCActivity). */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * Presses the positive button of the latest AlertDialog, then settles 1000 ms so the work it
	 * starts lands before the next check.
	 */
	private static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(1000);
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so a tick's state
	 * compares as ico_c_checked or ico_c_unchecked.
	 */
	private static int tick(Activity screen, int id) {
		return Shadows.shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void adminFromTheProfileForbidsPostingAndTopicActionsNeedATopic() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo poster = TestSupport.register("13100000501", "pw501", "违规");
		UserCInfo admin = ServerApi.login(context, BackendServer.ADMIN_PHONE, BackendServer.ADMIN_PWD).getInfo();
		// The admin, not the poster, is saved as the current user, so the profile and admin
		// screens run as the admin.
		CommonUtils.saveUserInfo(context, admin, true);
		Intent profile = new Intent(context, UserInfoCActivity.class).putExtra("PersonID", poster.getUserID());
		UserInfoCActivity info = Robolectric.buildActivity(UserInfoCActivity.class, profile).setup().get();
		TestSupport.settle(1000);
		// The user id row starts AdminCActivity for this person; its Intent is taken from the
		// profile's shadow.
		info.findViewById(R.id.ll_userid).performClick();
		Intent intent = Shadows.shadowOf(info).getNextStartedActivity();
		AdminCActivity screen = Robolectric.buildActivity(AdminCActivity.class, intent).setup().get();
		TestSupport.settle(1000);
		assertEquals(R.drawable.ico_c_unchecked, tick(screen, R.id.iv_forbid_topic));

		// Opened from a profile, with no topic, the advert mark is refused: only a toast shows and
		// the tick stays unchecked.
		screen.findViewById(R.id.rl_mark_adv).performClick();
		TestSupport.settle(1000);
		assertEquals("该操作只能对动态进行", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ico_c_unchecked, tick(screen, R.id.iv_mark_adv));

		// With no day count entered, a gag only toasts the prompt.
		screen.findViewById(R.id.rl_gag).performClick();
		assertEquals(context.getString(R.string.please_input_gag_day), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.rl_forbid_topic).performClick();
		assertEquals(context.getString(R.string.dialog_forbid_topic),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(R.drawable.ico_c_checked, tick(screen, R.id.iv_forbid_topic));
		// Checked on the server as well as on screen: getIsForbidTopic returns 1 for the poster.
		assertEquals(1, ServerApi.getTopicAdmin(admin.getUserID(), 0, poster.getUserID(), 0).getInfo().getIsForbidTopic());

		// The saved user switches to the poster, so the post screen loads as the forbidden person.
		CommonUtils.saveUserInfo(context, poster, true);
		AddDynamicCActivity post = Robolectric.buildActivity(AddDynamicCActivity.class,
				new Intent(context, AddDynamicCActivity.class).putExtra("Show_type", 0)).setup().get();
		TestSupport.settle(1000);
		assertFalse(post.findViewById(R.id.toolbar_tv_right).isEnabled());
		assertEquals("你已被禁止发布动态", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(post.isFinishing());
	}
}
