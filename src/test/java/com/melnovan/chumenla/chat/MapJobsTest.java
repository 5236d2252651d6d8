/*
 * Exercises the two map screens with locations supplied through system properties.
 * ChatMapCActivity serves both as a viewer of a given place and as a picker of the current
 * location. LocationCActivity is a picker that lists nearby places, follows the map centre and
 * searches by keyword. locateAt sets a location before a screen is built, amap.error makes the
 * locating fail, and noFix clears all six properties after each test so nothing leaks into the
 * next.
 */
package com.melnovan.chumenla.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.cactivity.ChatMapCActivity;
import com.melnovan.chumenla.cactivity.LocationCActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** ChatMapCActivity (viewer and picker) and LocationCActivity (picker with POI search). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * All five values are strings; the pickers return the latitude and the address, and
	 * LocationCActivity also returns the city.
	 */
	static void locateAt(String lat, String lng, String province, String city, String address) {
		System.setProperty("amap.lat", lat);
		System.setProperty("amap.lng", lng);
		System.setProperty("amap.province", province);
		System.setProperty("amap.city", city);
		System.setProperty("amap.address", address);
	}

	@BeforeClass
	public static void backend() throws Exception {
		TestSupport.startBackend();
	}

	@After
	public void noFix() {
		for (String key : new String[] { "amap.lat", "amap.lng", "amap.province", "amap.city", "amap.address", "amap.error" })
			System.clearProperty(key);
	}

	@Test
	public void chatMapShowsAPlaceOrPicksMine() throws Exception {
		// Viewer, as the location bubble of a message opens it.
		Intent place = new Intent(RuntimeEnvironment.getApplication(), ChatMapCActivity.class)
				.putExtra("Latitude", 30.2427).putExtra("Longitude", 120.1486).putExtra("Address", "West Lake");
		ChatMapCActivity viewer = Robolectric.buildActivity(ChatMapCActivity.class, place).setup().get();
		// With coordinates in the intent, the screen is a viewer, so its send button is hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.toolbar_tv_right).getVisibility());
		ViewGroup map = (ViewGroup) viewer.findViewById(R.id.amapView);
		assertEquals("West Lake", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		// The map's first child opens a popup of navigation choices; the chosen map app receives
		// the place's coordinates as its destination, and the popup closes.
		map.getChildAt(0).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ll_baidu_map).performClick();
		Intent baidu = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("destination=30.2427,120.1486"));
		assertFalse(popup.isShowing());

		// Picker: waits for the fix, then sends it back.
		locateAt("39.903182", "116.397755", "北京市", "北京市", "东长安街");
		Activity picker = Robolectric.buildActivity(ChatMapCActivity.class).setup().get();
		TextView send = (TextView) picker.findViewById(R.id.toolbar_tv_right);
		// The locating dialog shows while the screen waits; once the location arrives, send is
		// enabled and the dialog is gone.
		Dialog locating = ShadowDialog.getLatestDialog();
		TestSupport.settle(200);
		assertTrue(send.isEnabled());
		assertFalse(locating.isShowing());
		// Sending finishes the picker with RESULT_OK and the located values.
		send.performClick();
		assertTrue(picker.isFinishing());
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		assertEquals(39.903182, result.getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals("东长安街", result.getStringExtra("Address"));
	}

	@Test
	public void locationPickerSearchesNearbyAndByKeyword() throws Exception {
		locateAt("39.903182", "116.397755", "北京市", "北京市", "东长安街");
		LocationCActivity screen = Robolectric.buildActivity(LocationCActivity.class).setup().get();
		TestSupport.settle(500);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_tv_right).getVisibility());
		ListView nearby = (ListView) screen.findViewById(R.id.lv_location);
		// The nearby list starts from places around the located coordinates.
		assertEquals("天安门广场", ((PoiItem) nearby.getAdapter().getItem(0)).getTitle());

		// The user pans the map to Sanlitun.
		((MapView) screen.findViewById(R.id.map)).getMap().animateCamera(
				CameraUpdateFactory.newLatLngZoom(new LatLng(39.9336, 116.454), 16));
		// After the camera moves, the nearby list is rebuilt around the new centre.
		TestSupport.settle(500);
		assertEquals("三里屯太古里", ((PoiItem) nearby.getAdapter().getItem(0)).getTitle());

		// Tapping the query field opens the search panel, whose keyword box sits inside it.
		screen.findViewById(R.id.et_query1).performClick();
		ListView search = (ListView) screen.findViewById(R.id.lv_search);
		assertEquals(View.VISIBLE, search.getVisibility());
		EditText keyword = (EditText) search.findViewById(R.id.et_query);
		keyword.setText("外滩");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.settle(500);
		assertEquals("no hit in this city keeps the panel", View.VISIBLE, search.getVisibility());
		keyword.setText("故宫");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.settle(500);
		// A hit closes the panel and puts the found place at the head of the nearby list, which
		// send then returns.
		assertEquals(View.GONE, search.getVisibility());
		assertEquals("故宫博物院", ((PoiItem) nearby.getAdapter().getItem(0)).getTitle());

		screen.findViewById(R.id.toolbar_tv_right).performClick();
		Intent result = Shadows.shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		// The returned coordinates are the found place's, while the city comes from the located
		// position.
		assertEquals(39.917839, result.getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals("故宫博物院", result.getStringExtra("Address"));
		assertEquals("北京市", result.getStringExtra("City"));
	}

	@Test
	public void failedFixIsNeitherSentNorChosen() throws Exception {
		System.setProperty("amap.error", "12"); // no location permission
		Activity picker = Robolectric.buildActivity(ChatMapCActivity.class).setup().get();
		Dialog locating = ShadowDialog.getLatestDialog();
		TestSupport.settle(200);
		// A failed locating still closes the dialog but leaves send disabled.
		assertFalse(picker.findViewById(R.id.toolbar_tv_right).isEnabled());
		assertFalse(locating.isShowing());

		LocationCActivity screen = Robolectric.buildActivity(LocationCActivity.class).setup().get();
		TestSupport.settle(300);
		// LocationCActivity hides its send button when locating fails.
		assertFalse(screen.findViewById(R.id.toolbar_tv_right).getVisibility() == View.VISIBLE);
		// The user pans the map twice.
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9336, 116.454), 16));
		TestSupport.settle(200);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.917839, 116.397), 16));
		TestSupport.settle(200);
		// Moving the camera without a location must not end the screen.
		assertFalse(screen.isFinishing());
	}
}
