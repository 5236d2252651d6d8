/*
 * Drives the "Me" tab and the profile-editing screens under Robolectric against a backend started
 * once per class, and every test signs in with a fresh phone number. Helpers launch a screen
 * through setup() followed by a settle call, and follow a click to the intent it started. Screens
 * opened for a result are run from the exact intent the parent recorded, and their result is then
 * fed back to the parent. Nested pickers therefore go parent to child to grandchild, and their
 * answers climb back up in the reverse order. Saved values are checked by reading the user back
 * from the server with ServerApi after the screens submit.
 */
package com.melnovan.chumenla.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.EditJobCActivity;
import com.melnovan.chumenla.cactivity.EditMyInfoCActivity;
import com.melnovan.chumenla.cactivity.EditSignCActivity;
import com.melnovan.chumenla.cactivity.EditTagCActivity;
import com.melnovan.chumenla.cactivity.MyInfoCActivity;
import com.melnovan.chumenla.cactivity.SeenMyCActivity;
import com.melnovan.chumenla.cactivity.SelectJobCActivity;
import com.melnovan.chumenla.cactivity.SelectTagCActivity;
import com.melnovan.chumenla.cactivity.SettingCActivity;
import com.melnovan.chumenla.cactivity.UpdateNickNameCActivity;
import com.melnovan.chumenla.cactivity.UserDynamicCActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cactivity.VIPTypeCActivity;
import com.melnovan.chumenla.cactivity.VideoCertificateCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;

/** The "Me" tab, who viewed me, and editing my nickname, tags, job and signature. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoJobsTest {
	/**
	 * Shared counter behind phone(). It is only ever incremented, so numbers handed out during one
	 * class run do not repeat.
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		// Runs once before any test. Its return value is used later as the base of the expected
		// share links.
		TestSupport.startBackend();
	}

	private static String phone() {
		// The counter is pre-incremented, so the first call gives "13220000001". %07d pads the
		// counter to seven digits, which keeps the number at 11 digits until the counter passes
		// 9999999.
		return String.format("1322%07d", ++seq);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		// setup() carries the screen through create, start and resume. Tests read views only after
		// the settle call that follows.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.settle(600);
		return a;
	}

	private static Intent click(Activity a, int id, Class<?> next) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so consecutive click
		// calls on one screen each see only their own launch. If the click starts nothing, the
		// intent is null and the assertion line throws.
		Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the child screen started for a result by clicking {@code id}, then hands its answer back. */
	private static <T extends Activity> T child(Activity parent, int id, Class<T> screen) throws Exception {
		parent.findViewById(id).performClick();
		// The recorded request keeps the intent the parent built. The child is started from that
		// intent so its result can later be matched to this request.
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		return start(screen, asked.intent);
	}

	private static void answer(Activity parent, Activity child) throws Exception {
		ShadowActivity c = Shadows.shadowOf(child);
		// The child must have set its result and finished before its answer is handed back. A
		// failed validation that keeps the child open stops the test here.
		assertTrue(child.isFinishing());
		// Passing the child's launching intent lets the parent's shadow find the request it
		// answers and deliver the result code and data to onActivityResult.
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
		TestSupport.settle(500);
	}

	private static void pickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// The same number serves as both position and id, and no row view is passed. The position
		// counts any header rows the list has.
		list.performItemClick(null, position, position);
	}

	@Test
	public void meTabShowsCountsAndOpensItsEntries() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Mia");
		for (int n = 0; n < 2; n++) {
			UserCInfo visitor = TestSupport.register(phone(), "pw", "v" + n);
			// A visitor fetching my profile, with my id as the second argument, counts as a view.
			// The two loop passes therefore produce the "+2" badge and two visitor heads.
			ServerApi.getUserInfo(visitor.getUserID(), "" + me.getUserID(), 0);
		}
		MyInfoCActivity a = start(MyInfoCActivity.class, null);
		assertEquals("Mia", text(a, R.id.tv_nickname));
		assertEquals(a.getString(R.string.tdyy_id, "" + me.getUserID()), text(a, R.id.tv_userid));
		assertEquals("+2", text(a, R.id.tv_seen_my_new_count));
		assertEquals("100", text(a, R.id.tv_gold));
		// With two visitors, the second avatar slot is shown and the third stays hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_seen_head2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_seen_head3).getVisibility());

		// Each click call consumes the intent it launched, so these entries can be checked one
		// after another on the same screen without resetting it.
		click(a, R.id.tv_edit_user_data, EditMyInfoCActivity.class);
		click(a, R.id.iv_head, EditMyInfoCActivity.class);
		click(a, R.id.tv_video_certificate, VideoCertificateCActivity.class);
		assertEquals(me.getUserID(), click(a, R.id.tv_preview_homepage, UserInfoCActivity.class).getIntExtra("PersonID", 0));
		click(a, R.id.rl_member_center, VIPTypeCActivity.class);
		click(a, R.id.rl_seen_my, SeenMyCActivity.class);
		assertEquals("Mia", click(a, R.id.rl_my_dynamic, UserDynamicCActivity.class).getStringExtra("NickName"));
		Intent setting = click(a, R.id.rl_setting, SettingCActivity.class);
		assertEquals(0, setting.getIntExtra("AccountIsPhone", -1));
		// The settings intent is then launched for real so that its share row can be exercised.
		SettingCActivity settings = start(SettingCActivity.class, setting);
		settings.findViewById(R.id.rl_tell_people).performClick();
		// The started intent is a chooser, and the share intent itself travels in its
		// EXTRA_INTENT.
		Intent share = Shadows.shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The expected text is the nickname and a fixed phrase, then the backend base URL followed
		// by web/user/ and my id.
		assertEquals("Mia在出门啦 " + TestSupport.startBackend() + "web/user/" + me.getUserID(), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void seenMyListsTheVisitorsNewestFirstAndOpensOne() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Noa");
		UserCInfo first = TestSupport.register(phone(), "pw", "first");
		UserCInfo last = TestSupport.register(phone(), "pw", "last");
		ServerApi.getUserInfo(first.getUserID(), "" + me.getUserID(), 0);
		ServerApi.getUserInfo(last.getUserID(), "" + me.getUserID(), 0);
		SeenMyCActivity a = start(SeenMyCActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.lv_seen_my);
		// The adapter is wrapped because the list carries header or footer views. Counting the
		// wrapped adapter counts only the visitor rows, which is 2 here.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Position 1 is expected to open the later visitor. That is the first data row when one
		// header row sits ahead of the newest-first visitors.
		list.performItemClick(null, 1, 1);
		assertEquals(last.getUserID(), Shadows.shadowOf(a).getNextStartedActivity().getIntExtra("PersonID", 0));
	}

	@Test
	public void nicknameAndSignatureAreEditedAndSaved() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Ola");
		EditMyInfoCActivity edit = start(EditMyInfoCActivity.class, null);
		assertEquals("Ola", text(edit, R.id.tv_nickname));

		UpdateNickNameCActivity nick = child(edit, R.id.rl_nickname, UpdateNickNameCActivity.class);
		assertEquals("Ola", text(nick, R.id.er_nickname));
		((EditText) nick.findViewById(R.id.er_nickname)).setText("  ");
		nick.findViewById(R.id.btn_submit).performClick();
		assertEquals(nick.getString(R.string.nickname_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) nick.findViewById(R.id.er_nickname)).setText("Olivia");
		nick.findViewById(R.id.btn_submit).performClick();
		answer(edit, nick);
		assertEquals("Olivia", text(edit, R.id.tv_nickname));
		// The new nickname is written to the local "userinfo" preferences as well as to the
		// screen.
		assertEquals("Olivia", app().getSharedPreferences("userinfo", 0).getString("NickName", ""));

		EditSignCActivity sign = child(edit, R.id.rl_sign, EditSignCActivity.class);
		assertEquals("写下你的爱情宣言", ((EditText) sign.findViewById(R.id.et_editsign)).getHint().toString());
		// Picking a preset declaration fills the sign field, so submit saves that row's text
		// without any typing.
		pickRow(sign, R.id.lv_declaration, 1);
		sign.findViewById(R.id.btn_submit).performClick();
		answer(edit, sign);
		// Reading the profile back from the server checks that both edits were saved, not just
		// displayed.
		UserCInfo saved = ServerApi.getUserInfo(me.getUserID(), "" + me.getUserID(), 0).getInfo();
		assertEquals("Olivia", saved.getNick());
		assertEquals("想和你一起出门看看世界", saved.getSign());
		assertEquals(saved.getSign(), text(edit, R.id.tv_sign));
	}

	@Test
	public void tagsAndJobArePickedFromTheServersListsAndSaved() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Pia");
		EditMyInfoCActivity edit = start(EditMyInfoCActivity.class, null);

		EditTagCActivity tags = child(edit, R.id.rl_tag, EditTagCActivity.class);
		// This picker is opened from the tag editor, two levels deep. Its answer goes to the tag
		// editor first, and only then does the tag editor answer the profile editor.
		SelectTagCActivity pickTag = child(tags, R.id.tv_select2, SelectTagCActivity.class);
		pickRow(pickTag, R.id.lv_select_tag, 2);
		answer(tags, pickTag);
		// Row 2 of the server's tag list lands in the second tag field because tv_select2 was the
		// row clicked.
		assertEquals("电影", text(tags, R.id.et_tag2));
		((EditText) tags.findViewById(R.id.et_tag1)).setText("徒步");
		tags.findViewById(R.id.btn_submit).performClick();
		answer(edit, tags);

		EditJobCActivity job = child(edit, R.id.rl_job, EditJobCActivity.class);
		SelectJobCActivity pickJob = child(job, R.id.tv_select_job, SelectJobCActivity.class);
		pickRow(pickJob, R.id.lv_select_tag, 3);
		answer(job, pickJob);
		job.findViewById(R.id.btn_submit).performClick();
		answer(edit, job);

		UserCInfo saved = ServerApi.getUserInfo(me.getUserID(), "" + me.getUserID(), 0).getInfo();
		// Saved tags join the two fields in field order, first then second, separated by a comma
		// with no space.
		assertEquals("徒步,电影", saved.getTag());
		assertEquals("工程师", saved.getJob());
		assertEquals("徒步,电影", text(edit, R.id.tv_tag));
		assertEquals("工程师", text(edit, R.id.tv_job));
	}

	@Test
	public void aReplyThatArrivesAfterLeavingTheMeTabIsNotShown() throws Exception {
		TestSupport.signIn(app(), phone(), "Qia");
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks now queue on this executor and run only at runAll. That lets the controller
		// destroy the screen while its load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<MyInfoCActivity> c = Robolectric.buildActivity(MyInfoCActivity.class).setup();
		c.pause().stop().destroy();
		// The reply is delivered after onDestroy. The gold label must stay empty, which shows the
		// late result was dropped.
		tasks.runAll();
		TestSupport.settle(600);
		assertEquals("", text(c.get(), R.id.tv_gold));
	}

	@Test
	public void signatureJobAndTagListsEndTheirLoadThreadsWhenClosed() throws Exception {
		TestSupport.signIn(app(), phone(), "Ria");
		for (Class<? extends Activity> screen : new Class[] { EditSignCActivity.class, SelectJobCActivity.class, SelectTagCActivity.class }) {
			// One intent, carrying an empty Sign extra, is used for all three screens.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("Sign", "")).setup();
			TestSupport.settle(300);
			c.pause().stop().destroy();
			// getDeclaredField finds only a field named executor declared on the screen class
			// itself. An inherited or renamed field makes this call throw NoSuchFieldException.
			java.lang.reflect.Field pool = screen.getDeclaredField("executor");
			pool.setAccessible(true);
			// The simple class name is the failure message, so a failure names the screen that
			// left its pool running.
			assertTrue(screen.getSimpleName(), ((ExecutorService) pool.get(c.get())).isShutdown());
		}
	}
}
