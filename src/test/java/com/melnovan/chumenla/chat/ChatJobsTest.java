/*
 * Drives ChatCActivity under Robolectric against the shared test backend and the chat SDK's
 * singleton manager. Each test checks both what the screen lists and what the peer's copy of the
 * conversation holds. Helpers register users with unique phone numbers, make them mutual contacts,
 * open the chat screen and let asynchronous work settle. To read the peer's side, seenBy logs in
 * as the peer for a moment and then logs back in. The other test classes in this package reuse
 * these helpers.
 */
package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.adapter.MessageAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.AlbumImageCGridActivity;
import com.melnovan.chumenla.cactivity.ChatCActivity;
import com.melnovan.chumenla.cactivity.ConversationCActivity;
import com.melnovan.chumenla.cactivity.ImageVideoGridCActivity;
import com.melnovan.chumenla.cactivity.LocationCActivity;
import com.melnovan.chumenla.cactivity.MainTabCActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cbean.UserCInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ChatCActivity: opening, sending every kind of message, receiving, older messages, contact requests. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Counter behind phone(); being static, it keeps growing across every test of the class in one
	 * JVM, so each call yields a new number.
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Pads the next counter value to seven digits after the prefix, so the first call gives
	 * 13310000001. ContactEmojiJobsTest uses fixed numbers with another prefix, so the two never
	 * collide.
	 */
	static String phone() {
		return String.format("1331%07d", ++seq);
	}

	/**
	 * Registers a new peer and records a userDone from each side to the other. One call in a
	 * single direction leaves a pending contact request instead, as
	 * contactRequestIsAcceptedOrRefusedByChatFlag shows, and the chat then opens without its input
	 * bar.
	 */
	static UserCInfo friend(UserCInfo me, String nick) {
		UserCInfo peer = TestSupport.register(phone(), "pw", nick);
		ServerApi.userDone(me.getUserID(), peer.getUserID(), 0, "hi");
		ServerApi.userDone(peer.getUserID(), me.getUserID(), 0, "hi");
		return peer;
	}

	/** The extras ConversationCActivity gives for a single chat. */
	static Intent chatIntent(UserCInfo peer) {
		// Only userId addresses the conversation; NickName is what the toolbar title shows, as the
		// first test checks.
		return new Intent(app(), ChatCActivity.class).putExtra("userId", "" + peer.getUserID())
				.putExtra("Face", peer.getFace()).putExtra("NickName", peer.getNick());
	}

	static ActivityController<ChatCActivity> open(Intent intent) throws Exception {
		// setup() runs create, start, resume and the first layout; the settle that follows lets
		// asynchronous work started by those steps finish before assertions read the screen.
		ActivityController<ChatCActivity> chat = Robolectric.buildActivity(ChatCActivity.class, intent).setup();
		TestSupport.settle(800);
		return chat;
	}

	/** The conversation as the other user's phone holds it (that user logged in for a moment). */
	static List<EMMessage> seenBy(UserCInfo user, UserCInfo me) {
		// The list is copied while the peer is logged in, because after login(me) the manager
		// holds the other user's data; the copy keeps the peer's view for the asserts.
		List<EMMessage> messages = new ArrayList<EMMessage>(login(user).getConversation("" + me.getUserID()).getAllMessages());
		// Restores the original user, so later steps of the test act as them again.
		login(me);
		return messages;
	}

	static EMChatManager login(UserCInfo user) {
		// A failed login reaches onError, which throws IllegalStateException with the message;
		// success and progress need no action.
		EMChatManager.getInstance().login("" + user.getUserID(), user.getUserSecret(), new EMCallBack() {
			public void onSuccess() { }
			public void onProgress(int progress, String status) { }
			public void onError(int code, String message) { throw new IllegalStateException(message); }
		});
		return EMChatManager.getInstance();
	}

	static MessageAdapter messages(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Once headers or footers are added, ListView wraps its adapter in HeaderViewListAdapter;
		// unwrapping reaches the MessageAdapter in either case.
		return (MessageAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	static String text(EMMessage message) {
		// The cast is unchecked, so this is only for TXT messages, stickers included, whose body
		// is text.
		return ((TextMessageBody) message.getBody()).getMessage();
	}

	static File file(String name, int bytes) throws Exception {
		File file = new File(app().getCacheDir(), name);
		// setLength gives the file exactly the requested size without writing any content, which
		// is all the size checks in the file test need.
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(bytes);
		}
		return file;
	}

	static File picture(String path) throws Exception {
		File file = new File(path);
		// Creates missing parent folders, as the camera's output path may need, then writes an 8x8
		// PNG so the file decodes as a real image.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void opensFromListAndProfileAndTextReachesBothSides() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo lily = friend(me, "Lily");
		// Lily's text arrives before the list is built, so the conversation already exists with
		// one unread message.
		ConversationJobsTest.sendText(lily.getUserID(), me.getUserID(), "hi there");
		Robolectric.buildActivity(MainTabCActivity.class).setup();
		// The main tab screen is set up first; the conversation screen is then built on its own,
		// because Robolectric's TabHost does not start its tabs.
		ConversationCActivity list = Robolectric.buildActivity(ConversationCActivity.class).setup().get();
		TestSupport.settle(1500);
		ListView listView = (ListView) list.findViewById(R.id.lv_conversation);
		// Position 2 is the row of the only conversation; ConversationJobsTest reaches adapter
		// item 0 through the same position.
		listView.getOnItemClickListener().onItemClick(listView, null, 2, 0);
		Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(ChatCActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + lily.getUserID(), intent.getStringExtra("userId"));
		assertEquals("Lily", intent.getStringExtra("NickName"));

		ActivityController<ChatCActivity> controller = open(intent);
		ChatCActivity chat = controller.get();
		assertEquals("Lily", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat_bottom).getVisibility());
		assertEquals(1, messages(chat).getCount());
		// Opening the chat clears its unread count.
		assertEquals(0, EMChatManager.getInstance().getConversation("" + lily.getUserID()).getUnreadMsgCount());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello Lily");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.settle(300);
		// A successful send empties the input and appends the message: 1 received plus 1 sent
		// gives 2.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(2, messages(chat).getCount());
		List<EMMessage> theirs = seenBy(lily, me);
		// Index 1 on Lily's side, since index 0 is her own first text; the sender's nickname
		// travels as the NickName attribute.
		assertEquals("hello Lily", text(theirs.get(1)));
		assertEquals("Me", theirs.get(1).getStringAttribute("NickName"));
		// The chat is torn down so that the profile path opens a new instance.
		controller.pause().stop().destroy();

		Activity profile = Robolectric.buildActivity(UserInfoCActivity.class,
				new Intent(app(), UserInfoCActivity.class).putExtra("PersonID", lily.getUserID())).setup().get();
		TestSupport.settle(1500);
		profile.findViewById(R.id.tv_invite_meet).performClick();
		intent = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatCActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + lily.getUserID(), intent.getStringExtra("userId"));
		// The new instance loads both stored messages.
		assertEquals(2, messages(open(intent).get()).getCount());
	}

	@Test
	public void sendsPhotoAlbumPicturesVideoLocationAndFile() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo max = friend(me, "Max");
		// Camera, storage and location permissions, plus mounted external storage, let every
		// attachment path run without a refusal.
		Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatCActivity chat = open(chatIntent(max)).get();
		ShadowActivity screen = Shadows.shadowOf(chat);
		// Every attachment button sits in the more panel, which the test opens again before each
		// pick.
		chat.findViewById(R.id.btn_more).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_btn_container).getVisibility());

		chat.findViewById(R.id.btn_take_picture).performClick();
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a PNG where the activity asked the camera to save. The reply carries no data, so
		// the activity must read the image from the EXTRA_OUTPUT path it chose.
		picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestSupport.settle(200);

		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
		assertEquals(AlbumImageCGridActivity.class.getName(), album.intent.getComponent().getClassName());
		// The album picker is asked for at most 4 pictures; two come back as PicCInfo items in the
		// Images list, giving two more image messages.
		assertEquals(4, album.intent.getIntExtra("PicCount", 0));
		ArrayList<PicCInfo> pics = new ArrayList<PicCInfo>();
		for (String name : new String[] { "a.png", "b.png" })
			pics.add(new PicCInfo(picture(app().getCacheDir() + "/" + name).getPath(), 0));
		screen.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Images", pics));
		TestSupport.settle(200);

		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_video).performClick();
		ShadowActivity.IntentForResult video = screen.getNextStartedActivityForResult();
		assertEquals(ImageVideoGridCActivity.class.getName(), video.intent.getComponent().getClassName());
		// The reply copies the request intent and adds a 2048-byte clip with a Duration of 12500;
		// the peer later sees a length of 12, so the milliseconds arrive as whole seconds.
		screen.receiveResult(video.intent, Activity.RESULT_OK, new Intent(video.intent)
				.putExtra("Video_path", file("v.mp4", 2048).getPath()).putExtra("Duration", 12500));
		TestSupport.settle(200);

		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_location).performClick();
		ShadowActivity.IntentForResult location = screen.getNextStartedActivityForResult();
		assertEquals(LocationCActivity.class.getName(), location.intent.getComponent().getClassName());
		// An empty Address counts as no location: only a toast and no message. The second reply,
		// with coordinates and an address, sends one.
		screen.receiveResult(location.intent, Activity.RESULT_OK, new Intent().putExtra("Address", ""));
		assertEquals(chat.getString(R.string.unable_to_get_loaction), ShadowToast.getTextOfLatestToast());
		screen.receiveResult(location.intent, Activity.RESULT_OK, new Intent().putExtra("Latitude", 30.25)
				.putExtra("Longitude", 120.16).putExtra("Address", "West Lake"));
		TestSupport.settle(200);

		// These replies go straight to onActivityResult with request code 24 and a file Uri. A
		// missing file is refused, 10485761 bytes (one over 10 MiB) is refused, and exactly
		// 10485760 bytes is accepted, so the limit is inclusive.
		screen.callOnActivityResult(24, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "none.txt"))));
		assertEquals(chat.getString(R.string.file_does_not_exist), ShadowToast.getTextOfLatestToast());
		screen.callOnActivityResult(24, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("big.bin", 10 * 1024 * 1024 + 1))));
		assertEquals(chat.getString(R.string.the_file_is_not_greater_than_10_m), ShadowToast.getTextOfLatestToast());
		screen.callOnActivityResult(24, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", 10 * 1024 * 1024))));
		TestSupport.settle(200);
		// A second settle gives the 10 MiB upload more time before the statuses are read.
		TestSupport.settle(500);

		// Order expected: camera photo, two album pictures, video, location, file; the refused
		// replies add nothing.
		String[] kinds = { "IMAGE", "IMAGE", "IMAGE", "VIDEO", "LOCATION", "FILE" };
		assertEquals(kinds.length, messages(chat).getCount());
		List<EMMessage> theirs = seenBy(max, me);
		assertEquals(kinds.length, theirs.size());
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], messages(chat).getMessage(i).getType().name());
			assertEquals(kinds[i], theirs.get(i).getType().name());
			// Each message must have reached SUCCESS on the sender's side, not merely be listed.
			assertEquals(EMMessage.Status.SUCCESS, messages(chat).getMessage(i).status);
		}
		assertEquals(12, ((VideoMessageBody) theirs.get(3).getBody()).getLength());
		assertEquals("West Lake", ((LocationMessageBody) theirs.get(4).getBody()).getAddress());
	}

	@Test
	public void sendsVoiceClipAndRefusesSilentOrShortOnes() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo ned = friend(me, "Ned");
		Shadows.shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ChatCActivity chat = open(chatIntent(ned)).get();
		// The voice mode button swaps the text input for the press-to-speak button.
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// The private recorder is read so the test can write bytes at the file path it records to.
		VoiceRecorder recorder = ReflectionHelpers.getField(chat, "voiceRecorder");

		// Without mounted storage, a press is refused at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(chat.getString(R.string.send_voice_need_sdcard_support), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This press is held 2 seconds with nothing written to the voice file, and its release
		// ends in the no-permission toast.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(chat.getString(R.string.Recording_without_permission), ShadowToast.getTextOfLatestToast());

		// This press gets data but is released at once, which is refused as too short.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The microphone's bytes, as the recorder would write them.
		java.nio.file.Files.write(new File(recorder.getVoiceFilePath()).toPath(), "#!AMR\n".getBytes());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(chat.getString(R.string.The_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());

		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.recording_container).getVisibility());
		java.nio.file.Files.write(new File(recorder.getVoiceFilePath()).toPath(), "#!AMR\n".getBytes());
		// Three seconds of main looper time pass while the button is held; the peer then sees a
		// voice clip of length 3.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.settle(300);
		assertEquals(1, messages(chat).getCount());
		List<EMMessage> theirs = seenBy(ned, me);
		assertEquals(EMMessage.Type.VOICE, theirs.get(0).getType());
		assertEquals(3, ((VoiceMessageBody) theirs.get(0).getBody()).getLength());
	}

	@Test
	public void receivesInOpenChatAndBadgesOtherChats() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo ann = friend(me, "Ann");
		UserCInfo bo = friend(me, "Bo");
		ActivityController<MainTabCActivity> main = Robolectric.buildActivity(MainTabCActivity.class).setup();
		// The main tab screen is paused and stopped, as when the chat covers it; its badge must
		// still update.
		main.pause().stop();
		ActivityController<ChatCActivity> controller = open(chatIntent(ann));
		ChatCActivity chat = controller.get();
		ConversationJobsTest.sendText(ann.getUserID(), me.getUserID(), "are you there?");
		TestSupport.settle(300);
		assertEquals(1, messages(chat).getCount());
		assertEquals("are you there?", text(messages(chat).getMessage(0)));
		// A message for the open chat shows at once and is not counted as unread.
		assertEquals(0, EMChatManager.getInstance().getConversation("" + ann.getUserID()).getUnreadMsgCount());

		ConversationJobsTest.sendText(bo.getUserID(), me.getUserID(), "psst");
		TestSupport.settle(300);
		// Bo's message stays out of Ann's chat but raises the tab badge to 1.
		assertEquals(1, messages(chat).getCount());
		TextView badge = ConversationJobsTest.badge(main.get());
		assertEquals("1", badge.getText().toString());

		// After leaving through the toolbar back button, destroying the chat and bringing the main
		// screen back, Ann's next message is unread: Bo's 1 plus Ann's 1 gives 2.
		chat.findViewById(R.id.toolbar_iv_left).performClick();
		controller.pause().stop().destroy();
		main.restart().resume();
		ConversationJobsTest.sendText(ann.getUserID(), me.getUserID(), "bye");
		TestSupport.settle(300);
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void pullLoadsOlderMessages() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo kim = friend(me, "Kim");
		// Logging out first means the 30 messages are sent while this user is not logged in.
		EMChatManager.getInstance().logout();
		for (int i = 0; i < 30; i++)
			ConversationJobsTest.sendText(kim.getUserID(), me.getUserID(), "m" + i);
		Robolectric.buildActivity(MainTabCActivity.class).setup();
		ChatCActivity chat = open(chatIntent(kim)).get();
		// The first page holds the newest 20 of m0 to m29, so it starts at m10.
		assertEquals(20, messages(chat).getCount());
		assertEquals("m10", text(messages(chat).getMessage(0)));
		// Calling onRefresh directly acts as the pull; the 10 older messages are put in front, so
		// m0 comes first.
		chat.onRefresh();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(30, messages(chat).getCount());
		assertEquals("m0", text(messages(chat).getMessage(0)));
	}

	@Test
	public void contactRequestIsAcceptedOrRefusedByChatFlag() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		// Ann is registered, but only she records a userDone, so the chat opens as a pending
		// contact request.
		UserCInfo ann = TestSupport.register(phone(), "pw", "Ann");
		ServerApi.userDone(ann.getUserID(), me.getUserID(), 0, "hello");
		ChatCActivity chat = open(chatIntent(ann)).get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_cannot_chat).getVisibility());
		// The description joins Ann's nickname, fixed text and the message she sent with her
		// request.
		assertEquals("Ann 申请与你联系：hello", ((TextView) chat.findViewById(R.id.tv_cannot_des)).getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chat_bottom).getVisibility());
		// The accept goes through once the dialog's negative button is clicked.
		chat.findViewById(R.id.tv_contact_accept).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.settle(800);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_chat_bottom).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_cannot_chat).getVisibility());
		// An accepted request leaves a chat flag of 1, read back from the server.
		assertEquals(1, ServerApi.getUserDistance(me.getUserID(), ann.getUserID(), 0).getInfo().getChatFlag());

		UserCInfo bo = TestSupport.register(phone(), "pw", "Bo");
		ServerApi.userDone(bo.getUserID(), me.getUserID(), 0, "hello");
		// Bo also sends a text, yet after the refusal the chat lists no messages.
		ConversationJobsTest.sendText(bo.getUserID(), me.getUserID(), "may I?");
		chat = open(chatIntent(bo)).get();
		chat.findViewById(R.id.tv_contact_refuse).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.settle(800);
		assertEquals("你已拒绝对方的申请", ((TextView) chat.findViewById(R.id.tv_cannot_des)).getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.tv_contact_accept).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chat_bottom).getVisibility());
		assertEquals(0, messages(chat).getCount());
		// A refused request leaves the flag at -2.
		assertEquals(-2, ServerApi.getUserDistance(me.getUserID(), bo.getUserID(), 0).getInfo().getChatFlag());

		UserCInfo cy = TestSupport.register(phone(), "pw", "Cy");
		// With Cy's AskType set to 2, accepting only shows the membership prompt, and the flag
		// stays at -1.
		ServerApi.updateUser(cy.getUserID(), "AskType", "2", "", "");
		ServerApi.userDone(cy.getUserID(), me.getUserID(), 0, "");
		chat = open(chatIntent(cy)).get();
		chat.findViewById(R.id.tv_contact_accept).performClick();
		assertEquals("开通会员后才能申请联系", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_title)).getText().toString());
		assertEquals(-1, ServerApi.getUserDistance(me.getUserID(), cy.getUserID(), 0).getInfo().getChatFlag());
	}

	@Test
	public void savingAVideoThatCannotBeFetchedSaysSo() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo max = friend(me, "Max");
		// A real file is needed to build and send the video message; it is deleted once the
		// message is sent.
		File clip = file("gone.mp4", 2048);
		EMMessage video = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		video.setFrom("" + max.getUserID());
		video.setReceipt("" + me.getUserID());
		video.addBody(new VideoMessageBody(clip, picture(app().getCacheDir() + "/thumb.png").getPath(), 3, 2048));
		EMChatManager.getInstance().sendMessage(video, new EMCallBack() {
			public void onSuccess() { }
			public void onProgress(int progress, String status) { }
			public void onError(int code, String error) { throw new IllegalStateException(error); }
		});
		clip.delete(); // neither here nor on the server any more
		ChatCActivity chat = open(chatIntent(max)).get();
		// Delivers the activity result for list position 0 that starts saving that message's
		// video; a progress dialog appears.
		Shadows.shadowOf(chat).callOnActivityResult(3, 7, new Intent().putExtra("position", 0));
		Dialog saving = ShadowDialog.getLatestDialog();
		TestSupport.settle(500);
		// When the fetch fails, the dialog is dismissed and the failure toast is shown.
		assertFalse(saving.isShowing());
		assertEquals(chat.getString(R.string.save_picture_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatRoomScreenTakesDeliveryAcks() throws Exception {
		UserCInfo me = TestSupport.signIn(app(), phone(), "Me");
		UserCInfo ivy = friend(me, "Ivy");
		// chatType 3 with a groupId opens the screen as a room rather than a single chat.
		ActivityController<ChatCActivity> room = open(new Intent(app(), ChatCActivity.class).putExtra("chatType", 3).putExtra("groupId", "2001"));
		// The signed-in user messages Ivy while the room screen is open; the screen must stay open
		// through the delivery acknowledgement.
		ConversationJobsTest.sendText(me.getUserID(), ivy.getUserID(), "hi Ivy");
		TestSupport.settle(200);
		assertFalse(room.get().isFinishing());
		room.pause().stop().destroy();
	}
}
