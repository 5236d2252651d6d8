/*
 * Drives MusicPlayCService under Robolectric through one song's play, a click on its floating
 * icon, a ringing-then-idle call and a stop. It then checks that a call after an ended or
 * unloadable song leaves the player stopped. Each command is an Intent whose int extra PlayStatus
 * selects the action: 1 plays and 0 is sent before destroy. The tests call PhoneCReceiver directly
 * after setting the shadow TelephonyManager's call state, and deliver passes the Intent the
 * receiver started to the same ServiceController, so the receiver and the checked player share one
 * service. Media info for a URL is registered before the player is given it.
 */
package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.MusicSearchCActivity;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.creceiver.PhoneCReceiver;
import com.melnovan.chumenla.cservice.MusicPlayCService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** MusicPlayCService (play, pause, resume, floating icon) and PhoneCReceiver pausing it for a call. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * Builds an explicit Intent for MusicPlayCService carrying PlayStatus; putExtra returns the
	 * same Intent, so callers can chain further extras such as MusicCInfo onto the result.
	 */
	static Intent command(Context context, int status) {
		return new Intent(context, MusicPlayCService.class).putExtra("PlayStatus", status);
	}

	/** Hands the service the command that the receiver started it with, as the system does. */
	static void deliver(ServiceController<MusicPlayCService> service, Context context) {
		// getNextStartedService removes the Intent it returns from the recorded list, so each
		// receiver call needs exactly one deliver, or a later deliver would take a stale command.
		Intent started = Shadows.shadowOf(ChatJobsTest.app()).getNextStartedService();
		assertEquals(MusicPlayCService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records startService calls and does not run them, so the recorded
		// Intent is passed to onStartCommand here with flags 0 and start id 2.
		service.withIntent(started).startCommand(0, 2);
	}

	@Test
	public void playsPausesResumesForACallAndShowsTheFloatingIcon() throws Exception {
		Context app = ChatJobsTest.app();
		String url = "http://127.0.0.1/music/1.mp3";
		// Registers a 180000 ms duration and no preparation delay for this URL; the same 180000 is
		// expected later in the search screen's MusicDuration extra.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		MusicCInfo song = new MusicCInfo();
		song.setSongID(1);
		song.setSongUrl(url);
		ServiceController<MusicPlayCService> service = Robolectric.buildService(MusicPlayCService.class,
				command(app, 1).putExtra("MusicCInfo", song)).create().startCommand(0, 1);
		TestSupport.settle(500);
		// The same player object is checked after the pause and the resume, so the test depends on
		// the service keeping this mediaPlayer instance for its whole life.
		MediaPlayer player = service.get().mediaPlayer;
		assertTrue(player.isPlaying());

		// The floating icon is added through the window manager rather than an activity layout, so
		// it is looked up in the first view the shadow window manager holds.
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
		View icon = windows.getViews().get(0)
				.findViewById(R.id.iv_suspend_music);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The click should start MusicSearchCActivity with the current status, song and duration,
		// which the next lines check against the values set above.
		icon.performClick();
		Intent search = Shadows.shadowOf(ChatJobsTest.app()).getNextStartedActivity();
		assertEquals(MusicSearchCActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("PlayStatus", 0));
		assertEquals(url, ((MusicCInfo) search.getParcelableExtra("MusicCInfo")).getSongUrl());
		assertEquals(180000, search.getIntExtra("MusicDuration", 0));

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The call state is set before the receiver runs, so its onReceive sees ringing; the
		// resume below repeats the same order with idle.
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		new PhoneCReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		deliver(service, app);
		assertFalse(player.isPlaying());
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		new PhoneCReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		deliver(service, app);
		assertTrue(player.isPlaying());

		// Status 0 stops playback before destroy, and the assertion checks that destroy leaves
		// MusicPlayCService.getInstance() null.
		service.withIntent(command(app, 0)).startCommand(0, 3);
		service.destroy();
		assertEquals(null, MusicPlayCService.getInstance());
	}

	/** A call after a song ended, or after one that could not be loaded, neither pauses nor restarts the player. */
	@Test
	public void aCallLeavesAFinishedOrUnloadableSongStopped() throws Exception {
		Context app = ChatJobsTest.app();
		// ended is a 1000 ms song that finishes during the 2-second looper idle; for broken,
		// ShadowMediaPlayer throws the IOException when that data source is set.
		String ended = "http://127.0.0.1/music/2.mp3", broken = "http://127.0.0.1/music/3.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ended), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("no network"));
		// Built without a start Intent; each song is sent later with withIntent, so both URLs go
		// to this one player.
		ServiceController<MusicPlayCService> service = Robolectric.buildService(MusicPlayCService.class).create();
		MediaPlayer player = service.get().mediaPlayer;
		// a call on the player in a state that does not allow it fails the test
		Shadows.shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			for (String url : new String[] { ended, broken }) {
				MusicCInfo song = new MusicCInfo();
				song.setSongUrl(url);
				service.withIntent(command(app, 1).putExtra("MusicCInfo", song)).startCommand(0, 1);
				TestSupport.settle(500);
				// Advances the main looper 2 seconds, past the 1000 ms length, so the first song
				// has completed before the call arrives.
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				// Ringing then idle, each followed by its own deliver, makes one full call in the
				// order the receiver would see it.
				for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE }) {
					Shadows.shadowOf(phone).setCallState(call);
					new PhoneCReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
					deliver(service, app);
				}
				// Under ASSERT, a pause or start issued on a completed or failed player would
				// already have failed the test; this line only checks that nothing ended up
				// playing.
				assertFalse(player.isPlaying());
			}
		} finally {
			// Restored in finally so the ASSERT behaviour does not carry past this test even when
			// an assertion fails; the service is destroyed either way.
			Shadows.shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
			service.destroy();
		}
	}
}
