/*
 * Walks AddDynamicCActivity through publishing. A post is opened from a tag feed's popup, given
 * pictures from the album grid, has one picture removed in the preview pager and gets a voice clip
 * recorded by holding a button; it is then found in the feed list. Other tests delete a preset tag
 * while background AsyncTasks wait on a PausedExecutorService, and attach music returned from
 * MusicSearchCActivity, reading the topic back through ServerApi. Robolectric neither chains
 * activities nor returns results, so each screen is built from the Intent the previous one
 * started, and its result is handed back with receiveResult.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.VoiceRecorder;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.AddDynamicCActivity;
import com.melnovan.chumenla.cactivity.AlbumImageCGridActivity;
import com.melnovan.chumenla.cactivity.MusicSearchCActivity;
import com.melnovan.chumenla.cactivity.PreviewImageCPagerActivity;
import com.melnovan.chumenla.cactivity.ShowDynamicCFragmentActivity;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A new picture post (AddDynamicCActivity) from the tag feed: pictures, a voice clip or music, the tag. */
@RunWith(RobolectricTestRunner.class)
public class AddDynamicTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * Runs before each test because Robolectric resets its shadow state between tests: storage
	 * must read as mounted and the storage, audio and camera permissions must be granted again
	 * every time.
	 */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
	}

	/**
	 * Looks the id up in the most recently shown PopupWindow, so it must come right after the
	 * click that opened the wanted popup.
	 */
	static View popupView(int id) {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * which is a DialogInterface.BUTTON_* constant; the button is pressed on the latest
	 * AlertDialog, followed by a settle of 0.
	 */
	static void clickDialog(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestSupport.settle(0);
	}

	/** Holds the record button for the given time; the test writes the clip where the recorder would have. */
	static void holdToRecord(AddDynamicCActivity post, int seconds) throws Exception {
		View record = post.findViewById(R.id.iv_recorder_start_voice);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The clip is written between the down and up events, at the path the activity's private
		// voiceRecorder reports, so a file exists there when the button is released.
		VoiceRecorder recorder = ReflectionHelpers.getField(post, "voiceRecorder");
		// Files.write creates the file or truncates an existing one, so each hold leaves exactly
		// these six bytes at the path.
		Files.write(new File(recorder.getVoiceFilePath()).toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		// The clock advance sets the hold length: 0 seconds yields the too-short toast checked by
		// the caller, and 3 seconds yields the 3 read back later as getAudioSec.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void twoPicturesAndVoiceWithTagArePublishedAndSeenInFeed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo me = TestSupport.signIn(context, "13100000201", "旅人");
		// Three pictures are added for the album grid to list, so all three can be ticked.
		MediaRows media = MediaRows.install();
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			media.add(false, name, 0, 0);
		}
		Intent feedIntent = new Intent(context, ShowDynamicCFragmentActivity.class).putExtra("Tagid", 1).putExtra("TagName", "旅行");
		ShowDynamicCFragmentActivity feed = Robolectric.buildActivity(ShowDynamicCFragmentActivity.class, feedIntent).setup().get();
		TestSupport.settle(1000);
		// The toolbar's right button opens a popup whose ll_dynamic_pic starts the post screen;
		// postIntent is kept to hand the post's result back to the feed at the end.
		feed.findViewById(R.id.toolbar_iv_right).performClick();
		popupView(R.id.ll_dynamic_pic).performClick();
		Intent postIntent = Shadows.shadowOf(feed).getNextStartedActivity();
		AddDynamicCActivity post = Robolectric.buildActivity(AddDynamicCActivity.class, postIntent).setup().get();
		TestSupport.settle(1000);
		EditText text = (EditText) post.findViewById(R.id.et_dynamic_content);
		// The tag name from the feed is prefilled; the appended words make the summary "旅行 西湖边"
		// asserted at the end.
		assertEquals("旅行", text.getText().toString());
		text.append(" 西湖边");

		AdapterView<?> pics = (AdapterView<?>) post.findViewById(R.id.hlv_dynamic_pics);
		// Cell 0 of the picture strip opens the photo popup, and its ll_photo starts the album
		// grid.
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		popupView(R.id.ll_photo).performClick();
		Intent albumIntent = Shadows.shadowOf(post).getNextStartedActivity();
		AlbumImageCGridActivity album = Robolectric.buildActivity(AlbumImageCGridActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		for (int n = 0; n < 3; n++) {
			grid.getChildAt(n).findViewById(R.id.toggle_button).performClick();
		}
		album.findViewById(R.id.ok_button).performClick();
		Shadows.shadowOf(post).receiveResult(albumIntent, Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
		// Three picked pictures give 4 cells; after one deletion 3 cells remain, yet 2 pictures
		// are published, so the cell count runs one above the picture count.
		assertEquals(4, pics.getAdapter().getCount());

		// Cell 1 opens the preview pager, not the photo popup that cell 0 opened.
		pics.performItemClick(pics.getChildAt(1), 1, 1);
		Intent previewIntent = Shadows.shadowOf(post).getNextStartedActivity();
		PreviewImageCPagerActivity preview = Robolectric.buildActivity(PreviewImageCPagerActivity.class, previewIntent).setup().get();
		preview.findViewById(R.id.iv_delete).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The preview's result is read only after the back key and is then given to the post
		// screen by hand.
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(post).receiveResult(previewIntent, Shadows.shadowOf(preview).getResultCode(), Shadows.shadowOf(preview).getResultIntent());
		assertEquals(3, pics.getAdapter().getCount());

		post.findViewById(R.id.rl_voice_or_music).performClick();
		popupView(R.id.ll_voice).performClick();
		holdToRecord(post, 0);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		holdToRecord(post, 3);
		post.findViewById(R.id.tv_voice_confirm).performClick();

		// toolbar_tv_right publishes; the screen must finish with RESULT_OK before its result
		// Intent is passed to the feed below.
		post.findViewById(R.id.toolbar_tv_right).performClick();
		TestSupport.settle(4000);
		assertTrue(post.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(post).getResultCode());

		Shadows.shadowOf(feed).receiveResult(postIntent, Activity.RESULT_OK, Shadows.shadowOf(post).getResultIntent());
		TestSupport.settle(1500);
		ListView list = (ListView) feed.findViewById(R.id.lv_dynamic);
		// Position 2 is the first topic row of the adapter, the same offset DynamicFeedTest uses;
		// it should hold the post just published.
		TopicCListInfo top = (TopicCListInfo) list.getAdapter().getItem(2);
		assertEquals("旅行 西湖边", top.getSummary());
		// The title is the tag name wrapped in # signs, while the summary keeps the text as typed.
		assertEquals("#旅行#", top.getTitle());
		assertEquals(me.getUserID(), top.getUserID());
		assertEquals(2, top.getPics().length);
		assertEquals(3, top.getAudioSec());
		assertFalse(top.getAudioFile().isEmpty());
	}

	@Test
	public void presetTagIsRemovedBeforeThePostingRuleHasLoaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, "13100000203", "影评");
		// AsyncTasks queue on this executor instead of running, so the tag is deleted while the
		// work started during setup is still waiting; runAll then lets that work finish.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(context, AddDynamicCActivity.class).putExtra("Show_type", 1).putExtra("IsDynamicTag", 1)
				.putExtra("Tagid", 3).putExtra("TagName", "电影");
		AddDynamicCActivity post = Robolectric.buildActivity(AddDynamicCActivity.class, intent).setup().get();
		assertEquals("#电影#", ((TextView) post.findViewById(R.id.tv_dynamic_tag)).getText().toString());
		post.findViewById(R.id.iv_tag_del).performClick();
		background.runAll();
		TestSupport.settle(500);
		// After the held work has run, the delete button must still be gone and the screen must
		// stay open.
		assertEquals(View.GONE, post.findViewById(R.id.iv_tag_del).getVisibility());
		assertFalse(post.isFinishing());
	}

	@Test
	public void musicIsAttachedToTheTextAndPublished() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo me = TestSupport.signIn(context, "13100000202", "听歌");
		Intent intent = new Intent(context, AddDynamicCActivity.class).putExtra("Show_type", 0);
		AddDynamicCActivity post = Robolectric.buildActivity(AddDynamicCActivity.class, intent).setup().get();
		TestSupport.settle(1000);
		post.findViewById(R.id.rl_voice_or_music).performClick();
		popupView(R.id.ll_music).performClick();
		Intent search = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(MusicSearchCActivity.class.getName(), search.getComponent().getClassName());
		// Type is expected to be true when the search is opened from the post screen.
		assertTrue(search.getBooleanExtra("Type", false));
		MusicCInfo song = new MusicCInfo();
		song.setSongID(2);
		song.setSongName("晚风");
		song.setArtistName("陈北");
		// The chosen song is replaced by the server's reply, so its URL and time are the backend's
		// values.
		song = ServerApi.getMusicDetail(me.getUserID(), song).getInfo();
		Shadows.shadowOf(post).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("MusicCInfo", song));
		// The attached song's name, wrapped in #, becomes the post text.
		assertEquals("#晚风#", ((EditText) post.findViewById(R.id.et_dynamic_content)).getText().toString());

		post.findViewById(R.id.toolbar_tv_right).performClick();
		TestSupport.settle(1500);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(post).getResultCode());
		// Index 0 of the poster's own topic list is expected to be the post just sent.
		TopicCListInfo topic = ServerApi.getTopicListPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0);
		assertEquals("晚风", topic.getSongName());
		assertEquals("陈北", topic.getArtistName());
		assertEquals(song.getSongUrl(), topic.getSongUrl());
		// 198 comes from the server's record of song 2; this test sets no time on the song.
		assertEquals(198, topic.getSongTime());
	}
}
