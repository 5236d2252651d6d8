/*
 * Robolectric tests for one person's post list, run against a backend started once for the class.
 * Each test signs in with its own phone number, creates topics through ServerApi and opens
 * UserDynamicCActivity for a PersonID, waiting through TestSupport.settle before reading rows.
 * Rows are bound straight from the list adapter and their buttons clicked, and outcomes are
 * checked both on screen and on the server. The tests cover listing and deleting one's own posts,
 * deleting while a second row is tapped, executor shutdown on close, and a viewer's picture pager,
 * download and member-gated video.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.GestureImageCPagerActivity;
import com.melnovan.chumenla.cactivity.UserDynamicCActivity;
import com.melnovan.chumenla.cactivity.VIPTypeCActivity;
import com.melnovan.chumenla.cactivity.VideoPlayCActivity;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One person's posts (UserDynamicCActivity) and what its rows (TopicListAdapter) open. */
@RunWith(RobolectricTestRunner.class)
public class UserDynamicTest {

	@BeforeClass
	public static void backend() throws Exception {
		// The backend is shared by every test in the class, which is why each test signs in with a
		// different phone number.
		TestSupport.startBackend();
	}

	private static UserDynamicCActivity open(int personId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDynamicCActivity.class).putExtra("PersonID", personId)
				.putExtra("NickName", "x");
		UserDynamicCActivity screen = Robolectric.buildActivity(UserDynamicCActivity.class, intent).setup().get();
		// Waiting a second lets the first page of topics arrive before callers read rows.
		TestSupport.settle(1000);
		return screen;
	}

	/** The row view the list's adapter binds for the topic at index n. */
	private static View row(Activity screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.xListView);
		// Positions are offset past header rows so n counts from the first topic, and passing no
		// convertView makes the adapter bind a fresh row each call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	@Test
	public void ownPostsAreListedAndOwnPostIsDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo me = TestSupport.signIn(context, "13100000401", "自己");
		ServerApi.addTopic(me.getUserID(), 2, "早饭", "", "", "", 0, "", 0, "", "", "", 0);
		ServerApi.addTopic(me.getUserID(), 2, "午饭", "", "", "", 0, "", 0, "", "", "", 0);
		UserDynamicCActivity screen = open(me.getUserID());
		// The right toolbar icon shows on one's own list; the picture test, viewing someone else,
		// expects GONE.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_iv_right).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.xListView);
		// Topic rows are the adapter count minus header and footer rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// "午饭" was added second yet sits at index 0, so the list shows newest first.
		assertEquals("午饭", ((TextView) row(screen, 0).findViewById(R.id.tv_summary)).getText().toString());

		row(screen, 0).findViewById(R.id.iv_pop).performClick();
		// Tapping the row's menu opens a confirmation dialog, and its positive button sends the
		// delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(1000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The server must keep only "早饭", the topic that was not confirmed for deletion.
		assertEquals("早饭", ServerApi.getTopicListPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0).getSummary());
		assertEquals(1, ServerApi.getTopicListPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().size());
	}

	@Test
	public void deleteRemovesTheConfirmedRowWhenAnotherRowIsTappedBeforeTheAnswer() throws Exception {
		UserCInfo me = TestSupport.signIn(RuntimeEnvironment.getApplication(), "13100000404", "删帖");
		ServerApi.addTopic(me.getUserID(), 2, "早饭", "", "", "", 0, "", 0, "", "", "", 0);
		ServerApi.addTopic(me.getUserID(), 2, "午饭", "", "", "", 0, "", 0, "", "", "", 0);
		UserDynamicCActivity screen = open(me.getUserID());
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask background work now waits in this executor until runAll, so the delete request
		// runs at a point the test chooses.
		ShadowPausedAsyncTask.overrideExecutor(background);
		row(screen, 0).findViewById(R.id.iv_pop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(0);
		background.runAll();
		// Row 1 ("早饭") has its menu tapped after the delete request ran; the check that follows
		// requires the list to drop "午饭", the confirmed row, not the last one tapped.
		row(screen, 1).findViewById(R.id.iv_pop).performClick();
		TestSupport.settle(500);
		ListView list = (ListView) screen.findViewById(R.id.xListView);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("早饭", ((TopicCListInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getSummary());
		assertEquals("早饭", ServerApi.getTopicListPerson(me.getUserID(), me.getUserID(), 0, 0).getListInfo().get(0).getSummary());
	}

	@Test
	public void closingTheScreenEndsItsLoadThreads() throws Exception {
		UserCInfo me = TestSupport.signIn(RuntimeEnvironment.getApplication(), "13100000405", "来去");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDynamicCActivity.class).putExtra("PersonID", me.getUserID());
		ActivityController<UserDynamicCActivity> visit = Robolectric.buildActivity(UserDynamicCActivity.class, intent).setup();
		TestSupport.settle(1000);
		// Reads the activity's private "executor" field by reflection, so renaming that field
		// breaks this test.
		ExecutorService loads = ReflectionHelpers.getField(visit.get(), "executor");
		// Running the full teardown must leave the load executor shut down.
		visit.pause().stop().destroy();
		assertTrue(loads.isShutdown());
	}

	@Test
	public void picturesOpenInPagerAndDownloadVideoPlaysOnlyWhenServerAllows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo poster = TestSupport.register("13100000402", "pw402", "摄影");
		// Same rule as VideoPostTest uses for uploaded files: the upload.dir property, else
		// chumenla-uploads under the temp directory.
		File uploads = new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/chumenla-uploads"));
		uploads.mkdirs();
		for (String key : new String[] { "u131a.png", "u131b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(uploads, key))) {
				// 20x20 PNGs, matching the "20,20" sizes passed to addTopic.
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ServerApi.addTopic(poster.getUserID(), 3, "两张照片", "", "", "", 0, "", 0, "u131a.png,u131b.png", "20,20", "20,20", 0);
		// The video topic is added last, so it is row 0 and the two-picture topic row 1.
		ServerApi.addTopicWithMedia(poster.getUserID(), 3, "一段视频", "u131.mp4", 4096, "3.0", "u131a.png", 20, 20, 0);
		// Signing in as another user makes this a viewer's visit, so the right toolbar icon must
		// be GONE.
		TestSupport.signIn(context, "13100000403", "看客");
		UserDynamicCActivity screen = open(poster.getUserID());
		assertEquals(View.GONE, screen.findViewById(R.id.toolbar_iv_right).getVisibility());

		row(screen, 1).findViewById(R.id.iv_topic_pic_2).performClick();
		Intent pager = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(GestureImageCPagerActivity.class.getName(), pager.getComponent().getClassName());
		GestureImageCPagerActivity gallery = Robolectric.buildActivity(GestureImageCPagerActivity.class, pager).setup().get();
		// Tapping the second picture opens the pager on page "2/2".
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_page)).getText().toString());
		gallery.findViewById(R.id.tv_download).performClick();
		TestSupport.settle(1500);
		assertEquals(context.getString(R.string.save_picture_success), ShadowToast.getTextOfLatestToast());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file is saved to Pictures, named with the poster's id and an underscore, and
		// its length equals u131b.png's, showing the downloaded image is the second picture.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith(poster.getUserID() + "_"));
		assertEquals(new File(uploads, "u131b.png").length(), saved[0].length());

		row(screen, 0).findViewById(R.id.iv_topic_pic_1).performClick();
		TestSupport.settle(1000);
		android.app.Dialog vip = ShadowAlertDialog.getLatestDialog();
		// The viewer is refused the video with a member prompt, whose confirm button leads to
		// VIPTypeCActivity.
		assertEquals("开通会员后可观看视频", ((TextView) vip.findViewById(R.id.tv_content)).getText().toString());
		vip.findViewById(R.id.tv_confirm1).performClick();
		assertEquals(VIPTypeCActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// After the poster's info is saved through CommonUtils, a new screen for the same topics
		// opens the video player instead of the member prompt.
		CommonUtils.saveUserInfo(context, poster, true);
		UserDynamicCActivity own = open(poster.getUserID());
		row(own, 0).findViewById(R.id.iv_topic_pic_1).performClick();
		TestSupport.settle(1000);
		Intent play = Shadows.shadowOf(own).getNextStartedActivity();
		assertEquals(VideoPlayCActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the video's server file path, ending in /files/u131.mp4.
		assertTrue(play.getStringExtra("Video_path").endsWith("/files/u131.mp4"));
	}
}
