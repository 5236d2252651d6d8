/*
 * Shows a single map marker and works in one of two modes, chosen by the Latitude extra. A
 * non-zero latitude opens a viewer: the marker sits at the given point titled with the Address
 * extra, and Send is hidden. A zero or missing latitude opens a picker: the activity acts as its
 * own LocationSource, asks AMapLocationClient for one high-accuracy fix and moves the marker
 * there, and Send then returns that fix's latitude, longitude and address as the result. Tapping
 * the marker's info window opens a popup offering navigation to the marker in an external map app.
 * The MapView lifecycle callbacks are forwarded from the matching activity callbacks.
 */
package com.melnovan.chumenla.cactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.popup.MapPopupWindow;

public class ChatMapCActivity extends BaseCActivity implements AMapLocationListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, LocationSource {
    private AMap aMap;

    private AMapLocationClient locationClient;
    private TextView titleView;
    private TextView sendView;

    private ImageView backButton;
    /**
     * lastLocation is static, so it outlives one activity instance. A location from an
     * earlier instance persists until a new fix replaces it.
     */
    MapView mapView = null;
    static AMapLocation lastLocation = null;

    private Marker locationMarker;
    /**
     * Set to the newest instance in onCreate; onDestroy clears it only if it still points to the
     * instance being destroyed.
     */
    public static ChatMapCActivity instance = null;

    private MapPopupWindow popupWindow;
    
    /**
     * Only assigned in viewer mode.
     */
    private LatLng targetLatLng;

    private String address;
    
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_c_chatmap);

        mapView = (MapView) findViewById(R.id.amapView);

        // MapView requires the saved state to be passed on here, and onSaveInstanceState later
        // writes the map state back into the same bundle.
        mapView.onCreate(savedInstanceState);

        sendView = (TextView) findViewById(R.id.toolbar_tv_right);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.attach_location);
        sendView.setText(R.string.button_send);
        backButton.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();

        double latitude = intent.getDoubleExtra("Latitude", 0);

        address = intent.getStringExtra("Address");

        aMap = mapView.getMap();

        aMap.setOnInfoWindowClickListener(this);

        aMap.setInfoWindowAdapter(this);

        locationMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_c_marka))));

        // Exactly zero means picker mode, so a viewer request whose latitude is 0 is handled as a
        // picker.
        if (0 == latitude) {
            // In picker mode, Send stays disabled and a progress dialog stays up until
            // onLocationChanged delivers the first fix (a failed one only closes the dialog).
            progressDialog = CommonUtils.showProgressDialog(mContext, "正在确定你的位置...", false);
            sendView.setEnabled(false);
            // 说明是地图选择 则地图需要定位到当前位置
            enableMyLocation();

        } else {
            sendView.setVisibility(View.GONE);
            
            double longitude = intent.getDoubleExtra("Longitude", 0);
            
            targetLatLng = new LatLng(latitude, longitude);

            locationMarker.setTitle(address);

            locationMarker.showInfoWindow();

            // The camera is aimed at the target at zoom 18, and the marker is then placed on the
            // same point.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 18));

            locationMarker.setPosition(targetLatLng);
        }
        initListeners();

    }

    /**
     * The map calls activate and deactivate on this activity to start and stop locating. The
     * default locate button is hidden, so locating starts only through the map's own callbacks.
     */
    private void enableMyLocation() {
        // 设置定位监听
        aMap.setLocationSource(this);

        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);

        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send does nothing until some fix has been stored in lastLocation.
                if (null != lastLocation) {
                    // The launching intent itself is reused as the result, so any extras it
                    // arrived with are returned along with the three values written here.
                    Intent data = getIntent();
                    data.putExtra("Latitude", lastLocation.getLatitude());
                    data.putExtra("Longitude", lastLocation.getLongitude());
                    data.putExtra("Address", lastLocation.getAddress());
                    ChatMapCActivity.this.setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.slide_in_c_from_left, R.anim.slide_out_c_to_right);
                }

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Locating stops and the client is released on every pause, so a fix still pending when
        // the screen pauses is not delivered.
        deactivate();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is already null here if onPause ran deactivate, so this covers only a client
        // that still exists.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 位置变化,回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored entirely and leaves the dialog and Send state unchanged.
        if (aMapLocation != null && aMapLocation.getErrorCode() != 0) {
            // 定位失败: the marker stays and Send stays disabled.
            CommonUtils.dismissDialog(progressDialog, this);
            CommonUtils.showToast(mContext, "定位失败");
        } else if (aMapLocation != null) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

            locationMarker.setPosition(latLng);

            Log.d("map", "On location change received:" + aMapLocation);
            Log.d("map", "addr:" + aMapLocation.getAddress());

            // Any successful fix enables Send and closes the progress dialog, even when it matches
            // the stored location.
            sendView.setEnabled(true);
            
            try {
        		CommonUtils.dismissDialog(progressDialog, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            // The stored location is replaced only when latitude or longitude differ. For an
            // identical fix the earlier object, with its address, is kept.
            if (lastLocation == null
                    || !(lastLocation.getLatitude() == aMapLocation.getLatitude() && lastLocation.getLongitude() == aMapLocation
                            .getLongitude())) {
                lastLocation = aMapLocation;
            } else {
                Log.d("map", "same location, skip refresh");
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The client is created only when none exists. Once-location mode means it delivers one
        // fix, to onLocationChanged, rather than updating continuously.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The client is both stopped and destroyed, then nulled, so the next activate builds a
        // fresh one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The whole info window is this inflated layout, showing only the marker title.
        View infoWindow = getLayoutInflater().inflate(R.layout.view_c_chatmap_infowindow, null);

        TextView tv = (TextView) infoWindow.findViewById(R.id.tv_title);
        tv.setText(marker.getTitle());
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Returns null because the full window view comes from getInfoWindow.
        return null;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {

        // 为弹出窗口实现监听类
        popupWindow = new MapPopupWindow(mContext, new View.OnClickListener() {

            public void onClick(View v) {
                if (null != popupWindow)
                    popupWindow.dismiss();

                switch (v.getId()) {
                    case R.id.ll_baidu_map:
                        try {
                            // The placeholders are filled from the marker position (targetLatLng
                            // in viewer mode, the fix in picker mode), e.g. (39.9, 116.4)
                            // gives "destination=39.9,116.4" in gcj02 coordinates. Any failure to
                            // parse or start the intent is reported as the app not being
                            // installed.
                            String uri = "intent://map/direction?destination=LATITUDE,LONGITUDE&mode=driving&coord_type=gcj02&src=APPNAME#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                            // The URI is reparsed with 0 flags, so the extra resolves to the
                            // package and scheme named inside it.
                            Intent intent = Intent.parseUri(uri.replace("APPNAME", "com.melnovan.chumenla").replace("LATITUDE", ""+marker.getPosition().latitude).replace("LONGITUDE", ""+marker.getPosition().longitude), 0);
                            startActivity(intent); // 启动调用
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast(mContext,"没有安装百度地图");
                        }
                        break;
                    case R.id.ll_gaode_map:
                        // Navigation here uses the marker position, as the Baidu branch does.
                        NaviPara naviPara = new NaviPara();
                        naviPara.setTargetPoint(marker.getPosition());
                        // The style value and target are passed to AMapUtils.openAMapNavi. If that
                        // throws AMapException, the handler calls AMapUtils.getLatestAMapApp
                        // instead.
                        naviPara.setNaviStyle(4);
                        try {
                            AMapUtils.openAMapNavi(naviPara, getApplicationContext());
                        } catch (AMapException e) {
                            AMapUtils.getLatestAMapApp(getApplicationContext());
                        }
                        break;

                    // Clicks on any other view in the popup only close it.
                    default:
                        break;
                }
            }

        });
        // 显示窗口
        popupWindow.showAtLocation((View) findViewById(R.id.ll_map), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

    }
}
