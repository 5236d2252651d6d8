/*
 * Exercises AlbumImageCGridActivity in two modes. With PicCount it is a multi-pick that refuses
 * picks past the limit, shows a selected-of-limit counter, lets a picked thumbnail be removed from
 * the selected strip, and returns PicCInfo objects under Images. With IsSelectPic a single tick
 * ends the screen with one path string under the same key. A second test adds a row after the
 * screen opened and broadcasts the media scanner's finish, checking that the grid shows both rows
 * and that ticks still count.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.AlbumImageCGridActivity;
import com.melnovan.chumenla.cbean.PicCInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Picking pictures from the device's MediaStore (AlbumImageCGridActivity), as the chat and the avatar screens ask. */
@RunWith(RobolectricTestRunner.class)
public class AlbumGridTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void multiPickStopsAtTheLimitAndSelectModeReturnsOnePath() throws Exception {
		MediaRows media = MediaRows.install();
		List<String> paths = new ArrayList<String>();
		for (int n = 1; n <= 5; n++) {
			media.add(false, "pic" + n + ".png", 0, 0);
			// The expected paths are picN.png in the public DCIM folder; results are matched
			// against this list.
			paths.add(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM) + "/pic" + n + ".png");
		}
		// A limit of 4 with 5 pictures makes the fifth tick one too many.
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), AlbumImageCGridActivity.class).putExtra("PicCount", 4);
		AlbumImageCGridActivity album = Robolectric.buildActivity(AlbumImageCGridActivity.class, chat).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(5, grid.getCount());
		for (int n = 0; n < 5; n++) {
			grid.getChildAt(n).findViewById(R.id.toggle_button).performClick();
		}
		// The fifth tick is refused, so a toast names the limit and the counter stays at 4/4.
		assertEquals("只能选择4张图片", ShadowToast.getTextOfLatestToast());
		TextView count = (TextView) album.findViewById(R.id.selectecount);
		assertEquals("4/4", count.getText().toString());
		((ViewGroup) album.findViewById(R.id.selected_image_layout)).getChildAt(0).performClick();
		assertEquals("3/4", count.getText().toString());
		album.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(album).getResultCode());
		ArrayList<PicCInfo> picked = Shadows.shadowOf(album).getResultIntent().getParcelableArrayListExtra("Images");
		assertEquals(3, picked.size());
		// Only membership is checked, since the order of the returned pictures is not asserted.
		assertTrue(paths.contains(picked.get(0).getPath()));

		Intent avatar = new Intent(RuntimeEnvironment.getApplication(), AlbumImageCGridActivity.class).putExtra("IsSelectPic", true);
		AlbumImageCGridActivity single = Robolectric.buildActivity(AlbumImageCGridActivity.class, avatar).setup().get();
		GridView cells = (GridView) single.findViewById(R.id.myGrid);
		// In select mode the first tick ends the screen, returning one path as a String extra
		// rather than a list.
		cells.getChildAt(2).findViewById(R.id.toggle_button).performClick();
		assertTrue(single.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(single).getResultCode());
		assertTrue(paths.contains(Shadows.shadowOf(single).getResultIntent().getStringExtra("Images")));
	}

	@Test
	public void picturesStillTickAfterTheMediaScannerReports() throws Exception {
		MediaRows media = MediaRows.install();
		media.add(false, "scan1.png", 0, 0);
		Intent post = new Intent(RuntimeEnvironment.getApplication(), AlbumImageCGridActivity.class).putExtra("PicCount", 8);
		AlbumImageCGridActivity album = Robolectric.buildActivity(AlbumImageCGridActivity.class, post).setup().get();
		// Added after setup, so it can only appear if the scanner broadcast makes the grid reload.
		media.add(false, "scan2.png", 0, 0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		// Idling the main looper for a second delivers the broadcast and runs whatever reload it
		// posts.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(2, grid.getCount());
		// Ticking the newly shown second cell counts as 1 against the limit of 8.
		grid.getChildAt(1).findViewById(R.id.toggle_button).performClick();
		assertEquals("1/8", ((TextView) album.findViewById(R.id.selectecount)).getText().toString());
	}
}
