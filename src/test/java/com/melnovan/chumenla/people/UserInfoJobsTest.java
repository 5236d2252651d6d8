/*
 * Exercises viewing another user's profile: its posts, chat, the contact request whose flow
 * follows the viewed user's AskType, the more menu, gifts, the voice intro and the certification
 * video. Every test signs in a fresh user. Other users are registered through the backend, and any
 * profile field they need is set with ServerApi.updateUser. The profile is then opened with a
 * PersonID extra and given a settle call before anything is read. Results are checked on screen
 * and in the intents the profile starts. Relations are also read back from the server with
 * getUserInfo, which fetches the second user's profile as seen by the first.
 */
package com.melnovan.chumenla.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.ChatCActivity;
import com.melnovan.chumenla.cactivity.EditMyInfoCActivity;
import com.melnovan.chumenla.cactivity.GiftCActivty;
import com.melnovan.chumenla.cactivity.ReportUserCActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cactivity.VIPTypeCActivity;
import com.melnovan.chumenla.cactivity.VideoPlayCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;


/** Another user's profile: posts, chat, apply by Type, more menu, gift, voice, certification video. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobsTest {
	/**
	 * Counter behind phone(). Numbers here use the 1321 prefix.
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	private static String phone() {
		return String.format("1321%07d", ++seq);
	}

	private static UserCInfo me() {
		return TestSupport.signIn(RuntimeEnvironment.getApplication(), phone(), "me");
	}

	/**
	 * A null key only registers the user. Otherwise one field is set, and that call must report a
	 * positive resultCode.
	 */
	private static UserCInfo other(String nick, String key, String value) {
		UserCInfo u = TestSupport.register(phone(), "pw", nick);
		if (key != null) {
			assertTrue(ServerApi.updateUser(u.getUserID(), key, value, "", "").resultCode > 0);
		}
		return u;
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive the lifecycle later, as
	 * the voice test does with destroy.
	 */
	private static ActivityController<UserInfoCActivity> open(int personId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoCActivity.class).putExtra("PersonID", personId);
		ActivityController<UserInfoCActivity> c = Robolectric.buildActivity(UserInfoCActivity.class, intent).setup();
		TestSupport.settle(800);
		return c;
	}

	private static String text(UserInfoCActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int topics(UserInfoCActivity a) {
		// Counts only the posts, skipping the list's header rows.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_dynamic)).getAdapter()).getWrappedAdapter().getCount();
	}

	private static Intent next(UserInfoCActivity a, Class<?> screen) {
		Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void clickMenu(UserInfoCActivity a, int id) {
		// The menu is a popup, so its items are found in the content view of the latest popup
		// window.
		a.findViewById(R.id.iv_userinfo_more).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void profileShowsAndPagesThePostsAndUnknownUserCloses() throws Exception {
		UserCInfo bella = other("Bella", "Sign", "hi there");
		for (int n = 0; n < 12; n++) {
			// Twelve posts is two more than the first page of ten, so one load-more shows the
			// rest.
			assertTrue(ServerApi.addTopic(bella.getUserID(), 1, "post" + n, "", "", "", 0, "", 0, "", "", "", 0).resultCode > 0);
		}
		me();
		UserInfoCActivity a = open(bella.getUserID()).get();
		assertEquals("Bella", text(a, R.id.tv_nickname));
		assertEquals("hi there", text(a, R.id.tv_sign));
		assertEquals("" + bella.getUserID(), text(a, R.id.tv_userid));
		assertEquals(10, topics(a));
		a.onLoadMore();
		TestSupport.settle(600);
		assertEquals(12, topics(a));

		// No registered user is expected to hold id 99999. The screen toasts and finishes itself.
		UserInfoCActivity gone = open(99999).get();
		assertTrue(ShadowToast.showedToast("用户不存在"));
		assertTrue(gone.isFinishing());
	}

	@Test
	public void startChatOpensTheChatWithAFriendButNotWithMyself() throws Exception {
		UserCInfo me = me();
		UserInfoCActivity own = open(me.getUserID()).get();
		own.findViewById(R.id.fl_start_talk).performClick();
		assertEquals(own.getString(R.string.can_not_talk_myself), ShadowToast.getTextOfLatestToast());
		// A null next intent proves that trying to chat with oneself starts nothing.
		assertEquals(null, Shadows.shadowOf(own).getNextStartedActivity());

		UserCInfo cora = other("Cora", null, null);
		// A userDone call from each side is how these tests make two users contacts.
		ServerApi.userDone(cora.getUserID(), me.getUserID(), 0, "");
		ServerApi.userDone(me.getUserID(), cora.getUserID(), 0, "");
		UserInfoCActivity a = open(cora.getUserID()).get();
		a.findViewById(R.id.fl_start_talk).performClick();
		Intent chat = next(a, ChatCActivity.class);
		// userId is passed as a string, unlike PersonID, which is an int extra.
		assertEquals("" + cora.getUserID(), chat.getStringExtra("userId"));
		assertEquals("Cora", chat.getStringExtra("NickName"));
	}

	@Test
	public void idRowOpensNothingForAUserWhoIsNoAdmin() throws Exception {
		me();
		UserCInfo lea = other("Lea", null, null);
		UserInfoCActivity a = open(lea.getUserID()).get();
		a.findViewById(R.id.ll_userid).performClick();
		// An ordinary viewer's tap on the id row launches nothing.
		assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void inviteAppliesOrAsksForCertificationVipOrRemarkAsTheServerTypeSays() throws Exception {
		UserCInfo me = me();
		UserCInfo plain = other("Dora", null, null);
		UserInfoCActivity a = open(plain.getUserID()).get();
		TextView invite = (TextView) a.findViewById(R.id.tv_invite_meet);
		assertEquals("申请联系", invite.getText().toString());
		invite.performClick();
		TestSupport.settle(500);
		// After a successful request, the button reads as applied and is disabled.
		assertEquals("已申请", invite.getText().toString());
		assertFalse(invite.isEnabled());
		// Read from the server as me viewing that user, the contact flag is now 1.
		assertEquals(1, ServerApi.getUserInfo(me.getUserID(), "" + plain.getUserID(), 0).getInfo().getIsInContact());

		UserCInfo friend = other("Eva", null, null);
		a = open(friend.getUserID()).get();
		// The two become contacts only after the page has loaded. The friend toast therefore shows
		// that the answer to the click decides the outcome, not the loaded page, and the button
		// stays enabled.
		ServerApi.userDone(friend.getUserID(), me.getUserID(), 0, "");
		ServerApi.userDone(me.getUserID(), friend.getUserID(), 0, "");
		a.findViewById(R.id.tv_invite_meet).performClick();
		TestSupport.settle(500);
		assertTrue(ShadowToast.showedToast("你们已是好友"));
		assertTrue(a.findViewById(R.id.tv_invite_meet).isEnabled());

		// AskType 1 answers with an alert whose negative button leads to the profile editor.
		a = open(other("Fay", "AskType", "1").getUserID()).get();
		a.findViewById(R.id.tv_invite_meet).performClick();
		AlertDialog certify = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先完成视频认证", Shadows.shadowOf(certify).getMessage().toString());
		certify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.settle(0);
		next(a, EditMyInfoCActivity.class);

		// AskType 2 shows a custom dialog with two choices. The first choice starts the membership
		// screen for a result with request code 185.
		a = open(other("Gia", "AskType", "2").getUserID()).get();
		a.findViewById(R.id.tv_invite_meet).performClick();
		Dialog vip = ShadowAlertDialog.getLatestDialog();
		assertEquals("开通会员后才能申请联系", ((TextView) vip.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("开通会员", ((TextView) vip.findViewById(R.id.tv_confirm1)).getText().toString());
		assertEquals("送礼物", ((TextView) vip.findViewById(R.id.tv_confirm2)).getText().toString());
		vip.findViewById(R.id.tv_confirm1).performClick();
		assertEquals(185, Shadows.shadowOf(a).getNextStartedActivityForResult().requestCode);

		// AskType 3 asks for a remark in a dialog. Confirming it sends the request, and the button
		// then reads as applied.
		UserCInfo hana = other("Hana", "AskType", "3");
		a = open(hana.getUserID()).get();
		a.findViewById(R.id.tv_invite_meet).performClick();
		Dialog remark = ShadowAlertDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_content)).setText("你好");
		remark.findViewById(R.id.btn_confirm).performClick();
		TestSupport.settle(500);
		assertEquals("已申请", text(a, R.id.tv_invite_meet));
		assertEquals(1, ServerApi.getUserInfo(me.getUserID(), "" + hana.getUserID(), 0).getInfo().getIsInContact());
	}

	@Test
	public void moreMenuDeletesTheFriendReportsAndShares() throws Exception {
		UserCInfo me = me();
		UserCInfo ivy = other("Ivy", null, null);
		ServerApi.userDone(ivy.getUserID(), me.getUserID(), 0, "");
		ServerApi.userDone(me.getUserID(), ivy.getUserID(), 0, "");
		UserInfoCActivity a = open(ivy.getUserID()).get();
		clickMenu(a, R.id.ll_delete_friends);
		// Deleting needs the confirm dialog's positive button. The relation is then cleared from
		// both sides, as the two reads show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(800);
		assertEquals(0, ServerApi.getUserInfo(me.getUserID(), "" + ivy.getUserID(), 0).getInfo().getIsInContact());
		assertEquals(0, ServerApi.getUserInfo(ivy.getUserID(), "" + me.getUserID(), 0).getInfo().getIsInContact());

		clickMenu(a, R.id.ll_share);
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		// Sharing goes through a chooser with the same text shape as the settings share: nickname,
		// a fixed phrase and the web/user/ link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ivy在出门啦 " + TestSupport.startBackend() + "web/user/" + ivy.getUserID(), share.getStringExtra(Intent.EXTRA_TEXT));

		clickMenu(a, R.id.ll_report);
		Intent report = next(a, ReportUserCActivity.class);
		// The report screen receives the reported user's id as PersonID and is then run from that
		// same intent.
		assertEquals(ivy.getUserID(), report.getIntExtra("PersonID", 0));
		ReportUserCActivity r = Robolectric.buildActivity(ReportUserCActivity.class, report).setup().get();
		// Checking item 2 alone yields Items "0100", with a 1 in the second position.
		r.findViewById(R.id.cb_report_item2).performClick();
		((EditText) r.findViewById(R.id.et_report_summary)).setText("骚扰");
		r.findViewById(R.id.btn_submit).performClick();
		TestSupport.settle(500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// A successful report toasts and closes the screen.
		assertTrue(r.isFinishing());
		List<com.alibaba.fastjson.JSONObject> kept = TestSupport.backend().feedback();
		// The last stored feedback entry must match exactly, including key order. TopicID is 0 for
		// a report made from the profile.
		assertEquals("{\"Kind\":\"report\",\"UserID\":" + me.getUserID() + ",\"PersonID\":" + ivy.getUserID()
				+ ",\"TopicID\":0,\"Items\":\"0100\",\"Summary\":\"骚扰\",\"Pic\":\"\"}", kept.get(kept.size() - 1).toJSONString());
	}

	@Test
	public void giftIsChosenSentAndShownOnTheProfile() throws Exception {
		UserCInfo me = me();
		UserCInfo jade = other("Jade", null, null);
		UserInfoCActivity a = open(jade.getUserID()).get();
		a.findViewById(R.id.iv_send_gift).performClick();
		ShadowActivity.IntentForResult gift = Shadows.shadowOf(a).getNextStartedActivityForResult();
		// 133 is the request code of the gift screen.
		assertEquals(133, gift.requestCode);
		GiftCActivty g = Robolectric.buildActivity(GiftCActivty.class, gift.intent).setup().get();
		TestSupport.settle(500);
		g.findViewById(R.id.btn_send_gift).performClick();
		// Sending with nothing selected is refused with the select-gift toast.
		assertEquals(g.getString(R.string.select_gift), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) g.findViewById(R.id.gv_gift);
		// Grid position 1 is the gift whose name is checked below.
		grid.performItemClick(null, 1, 1);
		g.findViewById(R.id.btn_send_gift).performClick();
		TestSupport.settle(500);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(g.isFinishing());
		UserCInfo got = ServerApi.getUserInfo(me.getUserID(), "" + jade.getUserID(), 0).getInfo();
		assertEquals(1, got.getGiftCount());
		assertEquals("巧克力", got.getGiftInfos().get(0).getName());
		// A freshly opened profile shows the one received gift.
		assertEquals("1", text(open(jade.getUserID()).get(), R.id.tv_receive_gift_count));
	}

	@Test
	public void voiceIntroPlaysAndStopsWithTheScreen() throws Exception {
		me();
		String url = TestSupport.startBackend() + "files/voice/intro.amr";
		// The audio URL points into the backend's files/ path. The length in seconds is a separate
		// field, set to 12 and shown as 12".
		UserCInfo kim = other("Kim", "UserAudioFile", url);
		ServerApi.updateUser(kim.getUserID(), "UserAudioSec", "12", "", "");
		// MediaInfo registers 12000 ms of duration and zero preparation delay for that URL, so the
		// shadow player can prepare and play without reading the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
		ActivityController<UserInfoCActivity> c = open(kim.getUserID());
		assertEquals("12\"", text(c.get(), R.id.tv_show_voice_length));
		c.get().findViewById(R.id.ll_show_voice).performClick();
		// isPlaying is a static flag on the listener, read directly. It is true right after the
		// tap, and the voice icon is selected.
		assertTrue(VoicePlayClickListener.isPlaying);
		assertTrue(c.get().findViewById(R.id.iv_show_voice).isSelected());
		// Destroying the profile must stop playback, which turns the static flag back off.
		c.destroy();
		assertFalse(VoicePlayClickListener.isPlaying);
	}

	@Test
	public void certificationVideoPlaysForItsOwnerAndAsksOthersToOpenVip() throws Exception {
		UserCInfo owner = me();
		// The video is stored by relative path, and opening it later yields a path ending in
		// files/video/cert.mp4.
		assertTrue(ServerApi.addVedio(owner.getUserID(), "video/cert.mp4", "video/cert.jpg").resultCode > 0);
		UserInfoCActivity own = open(owner.getUserID()).get();
		own.findViewById(R.id.fl_user_info_head_avatar).performClick();
		TestSupport.settle(500);
		// When the owner taps their own avatar, the certification video plays directly.
		assertTrue(next(own, VideoPlayCActivity.class).getStringExtra("Video_path").endsWith("files/video/cert.mp4"));

		// Signing in again switches to a new user, so the same profile is now viewed by someone
		// else.
		me();
		UserInfoCActivity a = open(owner.getUserID()).get();
		a.findViewById(R.id.fl_user_info_head_avatar).performClick();
		TestSupport.settle(500);
		Dialog vip = ShadowAlertDialog.getLatestDialog();
		// Another viewer gets a membership dialog instead of the video.
		assertEquals("开通会员", ((TextView) vip.findViewById(R.id.tv_title)).getText().toString());
		vip.findViewById(R.id.tv_confirm1).performClick();
		ShadowActivity.IntentForResult open = Shadows.shadowOf(a).getNextStartedActivityForResult();
		assertEquals(VIPTypeCActivity.class.getName(), open.intent.getComponent().getClassName());
		// The dialog's first button opens the membership screen for a result with code 185, the
		// same code as the AskType 2 path.
		assertEquals(185, open.requestCode);
	}
}
