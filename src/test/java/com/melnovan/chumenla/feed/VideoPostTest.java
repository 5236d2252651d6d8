/*
 * Robolectric tests for posting a video through AddDynamicCVideoActivity, with MediaRows supplying
 * the grid's video rows and playable registering what the media player and metadata retriever
 * report for a path. The main test walks one post from an empty submit, through grid refusals and
 * a video refused as too short, to a replaced pick that is published and checked on the server's
 * upload directory. Screen results pass between activities by hand through receiveResult. Two
 * shorter tests open the screen with a URI that has no provider and with a video that has no
 * thumbnail frame.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.AddDynamicCVideoActivity;
import com.melnovan.chumenla.cactivity.ImageVideoGridCActivity;
import com.melnovan.chumenla.cactivity.VideoPlayCActivity;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A video post (AddDynamicCVideoActivity) with a video picked from the grid under the server's size and length limits. */
@RunWith(RobolectricTestRunner.class)
public class VideoPostTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/** What the device's media player and thumbnailer read from a video file. */
	static void playable(String path, int durationMs) {
		// The second MediaInfo argument is the preparation delay, zero so prepare completes at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		// The frame is registered at half the duration in microseconds, 4000 ms giving 2,000,000;
		// the long literal keeps the product in long arithmetic.
		ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000L / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void emptyOversizedAndTooShortVideosRefusedThenPickedVideoPublished() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Storage, audio and camera permissions are granted up front so no permission prompt
		// interrupts the flow.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		UserCInfo me = TestSupport.signIn(context, "13100000301", "拍客");
		MediaRows media = MediaRows.install();
		// Rows get ids 1 to 4 in the order big, clip, trip, film; big is 11 MiB, over the limit of
		// 10 the grid is later handed.
		media.add(true, "big.mp4", 11 * 1024 * 1024, 5000);
		media.add(true, "clip.mp4", 1024, 500);
		media.add(true, "trip.mp4", 4096, 4000);
		File movies = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES);
		playable(new File(movies, "clip.mp4").getPath(), 500);
		// Only clip and trip get player data; big and film have none.
		playable(new File(movies, "trip.mp4").getPath(), 4000);
		android.content.ContentValues film = new android.content.ContentValues();
		film.put("_data", new File(movies, "film.mp4").getPath());
		film.put("_display_name", "film.mp4");
		film.put("duration", 60000);
		// The size needs a long: 3 × 1024³ is 3,221,225,472, past int's maximum of 2,147,483,647;
		// the file at _data is never written.
		film.put("_size", 3L * 1024 * 1024 * 1024);
		media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, film);

		Intent intent = new Intent(context, AddDynamicCVideoActivity.class).putExtra("Show_type", 0);
		AddDynamicCVideoActivity post = Robolectric.buildActivity(AddDynamicCVideoActivity.class, intent).setup().get();
		TestSupport.settle(1000);
		post.findViewById(R.id.toolbar_tv_right).performClick();
		// Submitting before any video is chosen only toasts that no video exists.
		assertEquals(context.getString(R.string.dynamic_video_no_exist), ShadowToast.getTextOfLatestToast());

		post.findViewById(R.id.iv_video_thumbnail).performClick();
		Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(ImageVideoGridCActivity.class.getName(), pick.getComponent().getClassName());
		// The grid is told the upload limit as Video_upSize, here 10.
		assertEquals(10, pick.getIntExtra("Video_upSize", 0));
		ImageVideoGridCActivity grid = Robolectric.buildActivity(ImageVideoGridCActivity.class, pick).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		// Cell 0 is the grid's record cell (VideoRecordTest starts the recorder from it), so video
		// rows begin at cell 1.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		assertEquals(context.getString(R.string.video_duration_does_not, "10"), ShadowToast.getTextOfLatestToast());
		assertFalse(grid.isFinishing());
		// Resetting toasts keeps the next check from passing on the first refusal's toast.
		ShadowToast.reset();
		cells.performItemClick(cells.getChildAt(4), 4, 4);
		assertEquals(context.getString(R.string.video_duration_does_not, "10"), ShadowToast.getTextOfLatestToast());
		// Cells 1 and 4 are both refused with the same message carrying the limit, and the grid
		// stays open each time.
		assertFalse(grid.isFinishing());
		cells.performItemClick(cells.getChildAt(2), 2, 2);
		// The grid's result is handed to the post screen as its activity result would be.
		Shadows.shadowOf(post).receiveResult(pick, Shadows.shadowOf(grid).getResultCode(), Shadows.shadowOf(grid).getResultIntent());
		TestSupport.settle(1000);
		post.findViewById(R.id.toolbar_tv_right).performClick();
		// The video from cell 2 passes the grid but is refused at submit as too short.
		assertEquals(context.getString(R.string.dynamic_video_too_short), ShadowToast.getTextOfLatestToast());

		post.findViewById(R.id.iv_video_thumbnail).performClick();
		Intent review = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(VideoPlayCActivity.class.getName(), review.getComponent().getClassName());
		VideoPlayCActivity player = Robolectric.buildActivity(VideoPlayCActivity.class, review).setup().get();
		player.findViewById(R.id.toolbar_tv_right).performClick();
		// With a video chosen, the thumbnail opens VideoPlayCActivity for review, and its right
		// toolbar button's result code is returned without data.
		Shadows.shadowOf(post).receiveResult(review, Shadows.shadowOf(player).getResultCode(), null);
		post.findViewById(R.id.iv_video_thumbnail).performClick();
		// After that result the thumbnail opens the grid again, letting another video be picked.
		pick = Shadows.shadowOf(post).getNextStartedActivity();
		grid = Robolectric.buildActivity(ImageVideoGridCActivity.class, pick).setup().get();
		cells = (GridView) grid.findViewById(R.id.gridView);
		cells.performItemClick(cells.getChildAt(3), 3, 3);
		// The video at cell 3 is accepted, which finishes the grid.
		assertTrue(grid.isFinishing());
		Shadows.shadowOf(post).receiveResult(pick, Shadows.shadowOf(grid).getResultCode(), Shadows.shadowOf(grid).getResultIntent());
		TestSupport.settle(1000);

		((EditText) post.findViewById(R.id.et_dynamic_content)).setText("湖边骑车");
		post.findViewById(R.id.toolbar_tv_right).performClick();
		// Four seconds allow the upload and the publish request to complete before the result is
		// checked.
		TestSupport.settle(4000);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
		TopicCListInfo topic = ServerApi.getTopicListPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0);
		assertEquals("湖边骑车", topic.getSummary());
		String key = topic.getVideoFile().substring(topic.getVideoFile().lastIndexOf('/') + 1);
		assertTrue(key.endsWith(".mp4"));
		// The uploaded file's length is 4096, trip.mp4's size, tying the stored upload to the
		// video that was picked.
		assertEquals(4096, new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/chumenla-uploads"), key).length());
	}

	@Test
	public void videoUriWithoutRowStillShowsThePostScreen() throws Exception {
		TestSupport.signIn(RuntimeEnvironment.getApplication(), "13100000302", "空链");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDynamicCVideoActivity.class)
				.putExtra("Video_Uri", Uri.parse("content://media.gone/external/video/media/7"));
		AddDynamicCVideoActivity post = Robolectric.buildActivity(AddDynamicCVideoActivity.class, intent).setup().get();
		TestSupport.settle(1000);
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_play_video).getVisibility());
	}

	@Test
	public void videoWithoutThumbnailIsNotUploaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, "13100000303", "暗片");
		Uri dark = MediaRows.install().add(true, "dark.mp4", 2048, 3000);
		File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "dark.mp4");
		// Only player data is registered, with no retriever frame, so no thumbnail can be made;
		// submit must toast that and keep the screen open.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new Intent(context, AddDynamicCVideoActivity.class).putExtra("Video_Uri", dark);
		AddDynamicCVideoActivity post = Robolectric.buildActivity(AddDynamicCVideoActivity.class, intent).setup().get();
		TestSupport.settle(1000);
		post.findViewById(R.id.toolbar_tv_right).performClick();
		TestSupport.settle(2000);
		assertEquals(context.getString(R.string.dynamic_video_no_thumbnail), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}
}
