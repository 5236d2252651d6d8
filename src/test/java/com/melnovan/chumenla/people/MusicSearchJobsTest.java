/*
 * Robolectric tests for MusicSearchCActivity: searching songs, picking one for a post, and
 * controlling the mini player backed by MusicPlayCService. Each open signs in with a fresh number
 * from seq, and searches run through the editor's search action. The service is built once, and
 * each intent the screen starts is taken from the application and delivered by hand with a rising
 * startId. A call's ringing and idle states are fed through PhoneCReceiver. The last test reads
 * the private executor field to check shutdown on destroy.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.MusicSearchCActivity;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.creceiver.PhoneCReceiver;
import com.melnovan.chumenla.cservice.MusicPlayCService;

/** Music search, picking a song for a post, and the mini player through MusicPlayCService. */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchJobsTest {
	/**
	 * Shared by all tests in the class so each sign-in uses a new number; seq 1 formats as
	 * "13240000001".
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	private static MusicSearchCActivity open(boolean pick) throws Exception {
		TestSupport.signIn(RuntimeEnvironment.getApplication(), String.format("1324%07d", ++seq), "me");
		// Type true puts the screen in pick mode, where choosing a song returns it as the activity
		// result.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicSearchCActivity.class).putExtra("Type", pick);
		MusicSearchCActivity a = Robolectric.buildActivity(MusicSearchCActivity.class, intent).setup().get();
		TestSupport.settle(600);
		return a;
	}

	private static ListAdapter songs(Activity a) {
		// The list's adapter is wrapped for header and footer rows; unwrapping gives counts and
		// indexes of songs alone.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_search)).getAdapter()).getWrappedAdapter();
	}

	private static void search(Activity a, String key) throws Exception {
		EditText query = (EditText) a.findViewById(R.id.et_query);
		query.setText(key);
		// Sends the keyboard's search action, which runs the search for the entered text.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.settle(500);
	}

	private static int icon(Activity a) {
		// Resource id the play button's drawable came from, used to tell the play icon from the
		// pause icon.
		return Shadows.shadowOf(((ImageView) a.findViewById(R.id.iv_music_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void songsAreSearchedAndOneIsPickedForAPost() throws Exception {
		MusicSearchCActivity a = open(true);
		// Before any search the list shows four songs.
		assertEquals(4, songs(a).getCount());
		search(a, "没有这首");
		assertEquals("没有找到相关歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals(0, songs(a).getCount());
		search(a, "林小夏");
		assertEquals(2, songs(a).getCount());
		assertEquals("出门啦", ((MusicCInfo) songs(a).getItem(1)).getSongName());

		ListView list = (ListView) a.findViewById(R.id.lv_search);
		// List position 2 is adapter index 1, "出门啦", because one header row precedes the songs.
		list.performItemClick(null, 2, 2);
		TestSupport.settle(500);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		MusicCInfo picked = Shadows.shadowOf(a).getResultIntent().getParcelableExtra("MusicCInfo");
		assertEquals("出门啦", picked.getSongName());
		assertTrue(picked.getSongUrl().endsWith("/files/music/3.mp3"));
	}

	@Test
	public void miniPlayerPlaysPausesResumesAndStops() throws Exception {
		MusicSearchCActivity a = open(false);
		search(a, "晚风");
		MusicCInfo song = (MusicCInfo) songs(a).getItem(0);
		// Registering a 198000 ms duration lets the player prepare this song's URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSongUrl()), new ShadowMediaPlayer.MediaInfo(198000, 0));
		ListView list = (ListView) a.findViewById(R.id.lv_search);
		songs(a).getView(0, null, list).findViewById(R.id.iv_play).performClick();

		Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Starting a service is only recorded by Robolectric, so the test builds the service and
		// delivers the captured intent as startId 1.
		ServiceController<MusicPlayCService> service = Robolectric.buildService(MusicPlayCService.class, play).create().startCommand(0, 1);
		TestSupport.settle(500);
		assertTrue(service.get().mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_music_panel).getVisibility());
		assertEquals("晚风", ((TextView) a.findViewById(R.id.tv_music_song)).getText().toString());
		assertEquals(R.drawable.m_c_ico_pause, icon(a));

		int startId = 2;
		// Starting from playing, four taps pause, resume, pause and resume, each check matching
		// the player state to the icon.
		for (boolean playing : new boolean[] { false, true, false, true }) {
			a.findViewById(R.id.iv_music_play).performClick();
			service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, startId++);
			TestSupport.settle(300);
			assertEquals(playing, service.get().mediaPlayer.isPlaying());
			assertEquals(playing ? R.drawable.m_c_ico_pause : R.drawable.m_c_ico_play, icon(a));
		}

		// Pausing before the call means ringing then idle must leave playback paused.
		a.findViewById(R.id.iv_music_play).performClick();
		service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, startId++);
		TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE }) {
			Shadows.shadowOf(phone).setCallState(call);
			// Each receive may start a service intent, which is delivered before the next call
			// state.
			new PhoneCReceiver().onReceive(a, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, startId++);
		}
		TestSupport.settle(300);
		assertFalse(service.get().mediaPlayer.isPlaying());
		assertEquals(R.drawable.m_c_ico_play, icon(a));

		a.findViewById(R.id.iv_music_stop).performClick();
		service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, startId);
		TestSupport.settle(300);
		assertEquals(View.GONE, a.findViewById(R.id.ll_music_panel).getVisibility());
		// The stop intent hides the panel and has the service stop itself.
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void closingTheScreenEndsItsSearchThread() throws Exception {
		TestSupport.signIn(RuntimeEnvironment.getApplication(), String.format("1324%07d", ++seq), "me");
		// Built without extras, so no Type is passed.
		ActivityController<MusicSearchCActivity> c = Robolectric.buildActivity(MusicSearchCActivity.class).setup();
		TestSupport.settle(600);
		c.pause().stop().destroy();
		// Reads the private "executor" field, so the activity must keep a field of that name.
		java.lang.reflect.Field pool = MusicSearchCActivity.class.getDeclaredField("executor");
		pool.setAccessible(true);
		assertTrue(((ExecutorService) pool.get(c.get())).isShutdown());
	}
}
