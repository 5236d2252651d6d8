/*
 * Checks the tag feed in ShowDynamicCFragmentActivity against the local backend. The first page
 * shows 10 topics and the banner panel, the footer loads the rest, and a row click opens the
 * poster's profile. A refresh during a pending page load must leave paging working, and the city
 * sort without a saved city asks for one. Each test registers a poster, publishes 12 topics under
 * its own tag id through ServerApi, signs in another user, then opens the feed with openTag.
 */
package com.melnovan.chumenla.feed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.AdrTabCActivity;
import com.melnovan.chumenla.cactivity.ShowDynamicCFragmentActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cview.xlist.XListViewByAutoLoad;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The topic feed of one tag (ShowDynamicCFragmentActivity hosting DynamicListFragment). */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	/**
	 * sortId 0 gives the plain tag feed and 1 the city feed used by the last test; the method
	 * waits 1500 ms for the first page before returning.
	 */
	private static ShowDynamicCFragmentActivity openTag(int tagId, int sortId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDynamicCFragmentActivity.class)
				.putExtra("Tagid", tagId).putExtra("TagName", "读书").putExtra("SortId", sortId);
		ShowDynamicCFragmentActivity feed = Robolectric.buildActivity(ShowDynamicCFragmentActivity.class, intent).setup().get();
		TestSupport.settle(1500);
		return feed;
	}

	@Test
	public void tagFeedPagesInLoadsMoreShowsBannerAndOpensProfile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCInfo poster = TestSupport.register("13100000101", "pw101", "书虫");
		for (int n = 1; n <= 12; n++) {
			// Twelve topics make one full page of 10 plus 2 left for load-more.
			ServerApi.addTopic(poster.getUserID(), 61, "读书笔记" + n, "", "", "", 0, "", 0, "", "", "", 0);
		}
		TestSupport.signIn(context, "13100000102", "读者");
		ShowDynamicCFragmentActivity feed = openTag(61, 0);

		ListView list = (ListView) feed.findViewById(R.id.lv_dynamic);
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_adv_panel).getVisibility());
		// Header and footer views are subtracted so only topic rows count: 10 of the 12 on the
		// first page.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.findViewById(R.id.tv_xlist_footer).performClick();
		TestSupport.settle(1500);
		int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(12, rows);
		// Rows run newest first: adapter position 2 + 11, the twelfth topic row, holds the first
		// topic posted, 读书笔记1.
		TopicCListInfo last = (TopicCListInfo) list.getAdapter().getItem(2 + 11);
		assertEquals("读书笔记1", last.getSummary());

		// Position 2 is the first topic row; every topic is by the same poster, whose id must
		// arrive as PersonID.
		list.performItemClick(null, 2, 0);
		Intent profile = Shadows.shadowOf(feed).getNextStartedActivity();
		assertEquals(UserInfoCActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(poster.getUserID(), profile.getIntExtra("PersonID", 0));
	}

	@Test
	public void reloadWhileAPageLoadsKeepsLoadMoreWorking() throws Exception {
		UserCInfo poster = TestSupport.register("13100000104", "pw104", "影迷");
		for (int n = 1; n <= 12; n++) {
			ServerApi.addTopic(poster.getUserID(), 62, "影评" + n, "", "", "", 0, "", 0, "", "", "", 0);
		}
		TestSupport.signIn(RuntimeEnvironment.getApplication(), "13100000105", "观众");
		ShowDynamicCFragmentActivity feed = openTag(62, 0);
		XListViewByAutoLoad list = (XListViewByAutoLoad) feed.findViewById(R.id.lv_dynamic);
		list.findViewById(R.id.tv_xlist_footer).performClick();
		// The refresh starts before the load-more page returns; afterwards the list must hold the
		// fresh first page of 10, and load-more must still fetch the other 2.
		list.startRefresh();
		TestSupport.settle(1500);
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.findViewById(R.id.tv_xlist_footer).performClick();
		TestSupport.settle(1500);
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void cityFeedWithoutCityAsksForItAndServerPlaceIsKeptForLocation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(context, "13100000103", "无城");
		// Sort id 1 for a user without a saved city shows the city prompt instead of topics.
		ShowDynamicCFragmentActivity feed = openTag(61, 1);
		ShadowAlertDialog tip = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("请先选择你所在的城市", tip.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(0);
		Intent picker = Shadows.shadowOf(feed).getNextStartedActivity();
		assertEquals(AdrTabCActivity.class.getName(), picker.getComponent().getClassName());

		// The picker's result is handed back by hand; the chosen city must then be stored under
		// City in the BDLocation preferences.
		Shadows.shadowOf(feed).receiveResult(picker, android.app.Activity.RESULT_OK,
				new Intent().putExtra("Province", "浙江").putExtra("City", "宁波"));
		TestSupport.settle(1500);
		assertEquals("宁波", context.getSharedPreferences("BDLocation", Context.MODE_PRIVATE).getString("City", ""));
	}
}
