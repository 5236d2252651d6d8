/*
 * Exercises the nearby online list and the partner condition screen that filters it, against a
 * backend started once per class. The list opens the condition screen for a result with request
 * code 180, and the conditions it returns decide what the list fetches next. Conditions are stored
 * in the "userinfo" preferences, so a later visit to the condition screen starts from them. Wheel
 * rows are driven by setting the NumberPicker columns found inside the latest popup window and
 * then pressing confirm.
 */
package com.melnovan.chumenla.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.NearbyCActivity;
import com.melnovan.chumenla.cactivity.PartnerCConditionActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cbean.UserCInfo;

/** The online list by time and by distance, paged and filtered, and the partner condition screen. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	/**
	 * Counter behind phone(). Numbers here use the 1323 prefix, so they differ from those of the
	 * other people test classes.
	 */
	private static int seq;

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	private static String phone() {
		// Pre-increment gives "13230000001" on the first call.
		return String.format("1323%07d", ++seq);
	}

	private static UserCInfo me() {
		// Each call signs in with a fresh number and the nickname "me".
		return TestSupport.signIn(RuntimeEnvironment.getApplication(), phone(), "me");
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.settle(600);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListAdapter users(Activity a) {
		// Unwraps the header adapter so that counts and items cover only user rows.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_nearby)).getAdapter()).getWrappedAdapter();
	}

	/** Opens a wheel row, turns its columns to the given positions and confirms. */
	private static void wheel(Activity a, int row, int... values) {
		a.findViewById(row).performClick();
		// The wheel is shown in a popup, reached as the latest popup window the application
		// opened.
		View wheel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		LinearLayout columns = (LinearLayout) wheel.findViewById(R.id.ll_wheel);
		// Column n receives values[n]. Passing more values than the wheel has columns makes
		// getChildAt return null, and the cast call then fails.
		for (int n = 0; n < values.length; n++) {
			((NumberPicker) columns.getChildAt(n)).setValue(values[n]);
		}
		wheel.findViewById(R.id.btn_wheel_confirm).performClick();
	}

	@Test
	public void onlineListIsFilteredPagedAndSortedByTimeOrDistance() throws Exception {
		int first = 0, nearest = 0;
		// Twenty-one users is one more than the first page of 20, so a single load-more adds
		// exactly one row.
		for (int n = 0; n < 21; n++) {
			int id = TestSupport.register(phone(), "pw", "n" + n).getUserID();
			ServerApi.updateUser(id, "Province", "测试省", "", "");
			ServerApi.updateUser(id, "City", "甲市", "", "");
			// Longitudes are 116.5 followed by the index, so n=3 gives 116.53 and n=12 gives
			// 116.512. The exception is n=7, placed at 116.01, which is nearest to the stored
			// 116.0 coordinate.
			ServerApi.updateUser(id, "Location", "116." + (n == 7 ? "01" : "5" + n) + ",39.9", "", "");
			// nearest and first keep their ids because every other pass carries the old value
			// forward.
			nearest = n == 7 ? id : nearest;
			first = n == 0 ? id : first;
		}
		me();
		// commit writes synchronously, so the coordinate is in place before the list screen reads
		// it. It uses the same longitude,latitude order as the Location values.
		RuntimeEnvironment.getApplication().getSharedPreferences("BDLocation", 0).edit().putString("coordinate", "116.0,39.9").commit();
		NearbyCActivity nearby = start(NearbyCActivity.class, null);

		nearby.findViewById(R.id.toolbar_tv_right).performClick();
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(nearby).getNextStartedActivityForResult();
		assertEquals(180, asked.requestCode);
		PartnerCConditionActivity filter = start(PartnerCConditionActivity.class, asked.intent);
		filter.findViewById(R.id.rl_select_city).performClick();
		ShadowActivity.IntentForResult city = Shadows.shadowOf(filter).getNextStartedActivityForResult();
		// The city picker is not run. Its answer is faked with RESULT_OK and Province and City
		// extras that match the users' location.
		Shadows.shadowOf(filter).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("Province", "测试省").putExtra("City", "甲市"));
		assertEquals("测试省 甲市", text(filter, R.id.tv_select_city));
		filter.findViewById(R.id.btn_search).performClick();
		ShadowActivity result = Shadows.shadowOf(filter);
		Shadows.shadowOf(nearby).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
		TestSupport.settle(800);
		// The first page holds 20 rows, and in time order the earliest registered user is on top.
		assertEquals(20, users(nearby).getCount());
		assertEquals(first, ((UserCInfo) users(nearby).getItem(0)).getUserID());
		assertEquals("甲市", text(nearby, R.id.toolbar_sub_title));
		nearby.onLoadMore();
		TestSupport.settle(600);
		assertEquals(21, users(nearby).getCount());
		nearby.onLoadMore();
		TestSupport.settle(600);
		// A second load-more past the last row adds nothing and brings back no duplicates, so the
		// count stays at 21.
		assertEquals(21, users(nearby).getCount());

		nearby.findViewById(R.id.tv_online_by_near).performClick();
		TestSupport.settle(800);
		// Sorting by distance moves the n=7 user, at 116.01, to the top.
		assertEquals(nearest, ((UserCInfo) users(nearby).getItem(0)).getUserID());
		// The chosen sort is stored as online_type 1 in "userinfo".
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getInt("online_type", 0));
	}

	/** Swipes the finger up over the list (the panel hides) and returns the list's top margin. */
	private static int swipeUp(Activity a) {
		// Drags the finger from y=400 to y=200 through the activity's dispatchTouchEvent, so touch
		// handling at activity level sees the gesture before the views do.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// These tests treat a top margin of 0 as a hidden panel.
		return ((ViewGroup.MarginLayoutParams) a.findViewById(R.id.lv_nearby).getLayoutParams()).topMargin;
	}

	@Test
	public void aLoadAfterSwipingUpShowsThePanelAndTheNextSwipeHidesItAgain() throws Exception {
		TestSupport.register(phone(), "pw", "someone");
		me();
		NearbyCActivity nearby = start(NearbyCActivity.class, null);
		// The panel height is read before the swipe, because it is the margin a shown panel gives
		// the list.
		int panel = nearby.findViewById(R.id.ll_top_panel).getHeight();
		assertEquals(0, swipeUp(nearby));
		// A refresh alone must bring the panel back, restoring the list's margin to the panel
		// height.
		nearby.onRefresh();
		TestSupport.settle(600);
		assertEquals(panel, ((ViewGroup.MarginLayoutParams) nearby.findViewById(R.id.lv_nearby).getLayoutParams()).topMargin);
		assertEquals(0, swipeUp(nearby));
	}

	@Test
	public void conditionsAreSetKeptAcrossVisitsAndCleared() throws Exception {
		me();
		PartnerCConditionActivity a = start(PartnerCConditionActivity.class, null);
		// Positions 3 and 13 of the two age columns give 20 and 30, as the label check that
		// follows shows.
		wheel(a, R.id.rl_select_age, 3, 13);
		assertEquals("20岁 - 30岁", text(a, R.id.tv_select_age));
		wheel(a, R.id.rl_monthly_income, 3);
		assertEquals("5000-10000", text(a, R.id.tv_monthly_income));
		wheel(a, R.id.rl_select_country, 3);
		assertEquals("华东", text(a, R.id.tv_select_country));
		// Finishing and starting a new instance shows that the choices come back from storage, not
		// from the old screen.
		a.finish();

		PartnerCConditionActivity again = start(PartnerCConditionActivity.class, null);
		assertEquals("5000-10000", text(again, R.id.tv_monthly_income));
		again.findViewById(R.id.btn_search).performClick();
		// Search returns the conditions as result extras. Ages come back as the strings "20" and
		// "30", and income as wheel position 3 rather than its label.
		Intent chosen = Shadows.shadowOf(again).getResultIntent();
		assertEquals("20", chosen.getStringExtra("Post_age1"));
		assertEquals("30", chosen.getStringExtra("Post_age2"));
		assertEquals(3, chosen.getIntExtra("Post_income", -1));

		PartnerCConditionActivity cleared = start(PartnerCConditionActivity.class, null);
		// The toolbar's right button clears the stored conditions and confirms this with a toast.
		cleared.findViewById(R.id.toolbar_tv_right).performClick();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(cleared, R.id.tv_monthly_income));
		assertEquals("", text(cleared, R.id.tv_select_age));
		// The "x" default proves the stored income is now an empty string rather than a missing
		// key.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("Nearby_search_income", "x"));
	}

	@Test
	public void searchByIdOpensTheProfileOrSaysWhy() throws Exception {
		UserCInfo target = TestSupport.register(phone(), "pw", "target");
		me();
		PartnerCConditionActivity a = start(PartnerCConditionActivity.class, null);
		a.findViewById(R.id.rl_filter_by_id).performClick();
		// Tapping the id row reveals a hidden search box.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_filter_by_id).getVisibility());
		a.findViewById(R.id.btn_search).performClick();
		// Searching with an empty id shows the hint toast.
		assertEquals(a.getString(R.string.search_id_hint), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_search_id)).setText("99999");
		a.findViewById(R.id.btn_search).performClick();
		TestSupport.settle(500);
		// An unknown id answers with a dialog, and the screen stays open for another try.
		assertEquals("用户不存在", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_search_id)).setText("" + target.getUserID());
		a.findViewById(R.id.btn_search).performClick();
		TestSupport.settle(500);
		// A known id opens the profile directly, passing the id as PersonID.
		Intent open = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoCActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(target.getUserID(), open.getIntExtra("PersonID", 0));
	}
}
