/*
 * Robolectric tests for recording a video with RecorderVideoCActivity, started from the grid's
 * first cell or from the video certificate screen. The record helper consumes the caller's started
 * intent and fires the fake surface's callbacks. It starts recording, writes the file at the
 * newest MediaRows path with registered playback data, waits past a second and stops. It then
 * hands the recorder's result back to the caller, and the tests check that answer or the
 * certificate upload that follows.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.ImageVideoGridCActivity;
import com.melnovan.chumenla.cactivity.RecorderVideoCActivity;
import com.melnovan.chumenla.cactivity.VideoCertificateCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Recording a video (RecorderVideoCActivity) from the video grid and for the video certificate. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/** Records a second on the recorder that the caller started (the test writes the file and what the player reads of it) and answers the caller. */
	private static String record(Activity caller, MediaRows media, int bytes) throws Exception {
		// The caller must already have started the recorder; this call consumes that intent.
		Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
		assertEquals(RecorderVideoCActivity.class.getName(), intent.getComponent().getClassName());
		RecorderVideoCActivity recorder = Robolectric.buildActivity(RecorderVideoCActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) recorder.findViewById(R.id.sv_recorder)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// The fake holder runs no callbacks itself, so the recorder's surface is reported as
			// created by hand before recording starts.
			callback.surfaceCreated(holder);
		}
		recorder.findViewById(R.id.iv_record).performClick();
		// Starting a recording inserts a media row, and the path MediaRows built for it is where
		// the file is expected.
		String path = media.lastPath();
		// Writing a fixed number of bytes makes the size the recorder reports, such as 2048,
		// predictable.
		Files.write(new File(path).toPath(), new byte[bytes]);
		VideoPostTest.playable(path, 3000);
		// Sleeping over one second of real time makes the reported duration at least 1000 ms, as
		// the grid test checks.
		Thread.sleep(1100);
		recorder.findViewById(R.id.iv_record).performClick();
		// The second tap stops recording and finishes the recorder.
		assertTrue(recorder.isFinishing());
		Shadows.shadowOf(caller).receiveResult(intent, Shadows.shadowOf(recorder).getResultCode(), Shadows.shadowOf(recorder).getResultIntent());
		return path;
	}

	@Test
	public void videoGridRecordsAndAnswersPathDurationAndSize() throws Exception {
		MediaRows media = MediaRows.install();
		ImageVideoGridCActivity grid = Robolectric.buildActivity(ImageVideoGridCActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageVideoGridCActivity.class)).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		String path = record(grid, media, 2048);
		assertTrue(grid.isFinishing());
		Intent answer = Shadows.shadowOf(grid).getResultIntent();
		assertEquals(path, answer.getStringExtra("Video_path"));
		assertTrue(answer.getIntExtra("Duration", 0) >= 1000);
		assertEquals(2048, answer.getIntExtra("Video_size", 0));
	}

	@Test
	public void certificateVideoIsRecordedUploadedAndSent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		UserCInfo me = TestSupport.signIn(context, "13100000601", "认证");
		MediaRows media = MediaRows.install();
		VideoCertificateCActivity screen = Robolectric.buildActivity(VideoCertificateCActivity.class,
				new Intent(context, VideoCertificateCActivity.class)).setup().get();
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals(context.getString(R.string.dynamic_video_no_exist), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.iv_video_thumbnail).performClick();
		// Peeking leaves the started intent in place for record to consume, while checking that
		// the certificate flag was sent.
		assertTrue(Shadows.shadowOf(screen).peekNextStartedActivity().getBooleanExtra("Video_cetificate", false));
		String path = record(screen, media, 4096);
		TestSupport.settle(1000);
		screen.findViewById(R.id.btn_submit).performClick();
		TestSupport.settle(4000);
		assertEquals("视频已提交，等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		// The recorded file is gone after submission, and the server no longer flags the account
		// as needing a video check.
		assertFalse(new File(path).exists());
		assertEquals(0, ServerApi.checkVedio(me.getUserID()).getInfo().getNeedVChk());
	}
}
