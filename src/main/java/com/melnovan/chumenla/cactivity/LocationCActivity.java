/*
 * Lets the user pick a place on an AMap map and returns its coordinates, title, province and city
 * to the caller. Enabling the my-location layer makes the map call the LocationSource, which
 * starts a single high-accuracy fix; onLocationChanged then sets latLng (or, once, the location
 * passed in), moves the camera and places the marker. Each finished camera move goes through
 * onCameraChangeFinish, which may run searchNearby, a 5000-meter POI search whose first result
 * becomes the current selection. Tapping a POI, or a keyword search that returns results, also
 * sets latLng, address, province and city, and clears shouldSearch so that the camera move this
 * causes does not start a nearby search. Both kinds of search store their request in query and
 * drop any response whose query no longer matches it.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.PoiListAdapter;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置：定位、附近POI搜索与关键字搜索
 */
public class LocationCActivity extends BaseCActivity implements View.OnClickListener
        , AMapLocationListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener
{
    /**
     * Shown at the end of onCreate; dismissed by the first nearby-search response or by a failed
     * fix.
     */
    private Dialog	 progressDialog;

    private TextView	    titleView, cancelView, confirmView;
    /**
     * Client for a single fix: created in activate and destroyed by stopLocating.
     */
    private AMapLocationClient locationClient;
    /**
     * The map's callback for drawing the my-location point; null after deactivate.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private AMap mAMap;
    private MapView		mapView;
    /**
     * Created on the first updateMarker call and only moved after that.
     */
    private Marker		marker;

    /**
     * Latitude passed in by the caller. A nonzero value makes the first successful fix select the
     * caller's location instead of the device's; it is then zeroed, so a value of exactly 0 counts
     * as no location passed.
     */
    private double	    initLatitude;

    /**
     * Together with latLng, this is the selection returned on confirm; city also limits both kinds
     * of POI search.
     */
    private String	    address, province, city;

    private LocationCActivity.PoiAdapter poiAdapter;
    private PoiListAdapter		 filterAdapter;
    /**
     * locationList shows nearby or keyword results under the map; searchList is the search panel,
     * with the search bar as its header.
     */
    private ListView	 locationList, searchList;
    private LinearLayout	 llLocation;

    private View	    inputView;

    private EditText	    searchInput, etLocation;
    private ImageButton	    clearButton;
    private TextView	    cancelOrSearchView;

    /**
     * The selected point: null until a fix or a POI sets it, and the reference point for the
     * camera-move check.
     */
    private LatLng	    latLng = null;
    private String	    keyword = "";	
    /**
     * Set to false when the code itself moves the camera to a chosen POI, so the next
     * camera-finish skips the search; that callback sets it back to true.
     */
    private boolean	 shouldSearch = true;	
    /**
     * True at start and after each fix; onCameraChangeFinish clears it on its next call.
     */
    private boolean	 skipCameraCheck = true;	

    /**
     * Only the first fix zooms to level 16; later fixes keep the current zoom.
     */
    private boolean	 firstLocation = true;	

    /**
     * The latest POI request; a response is used only when its query equals this one.
     */
    private PoiSearch.Query query;
    private PoiSearch	    poiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_location);
        //传入的初始纬度
        initLatitude = getIntent().getDoubleExtra("Latitude", 0f);

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate before getMap; the lifecycle overrides below forward onResume,
        // onPause, onSaveInstanceState and onDestroy to it.
        mapView.onCreate(savedInstanceState);
        if (mAMap == null)
        {
            mAMap = mapView.getMap();
            setupMap();
        }
        initViews();//初始化控件
        setListeners();//设置控件事件

        progressDialog = CommonUtils.showLoadingDialog(mContext);
    }

    //地图按钮配置
    private void setupMap()
    {
        // The map calls activate when its my-location layer starts (enabled at the end of this
        // method) and deactivate when it stops.
        mAMap.setLocationSource(new LocationSource()
        {
            @Override
            public void deactivate()
            {
                locationListener = null;
                stopLocating();
            }
            @Override
            public void activate(OnLocationChangedListener listener)
            {
                locationListener = listener;
                // Each activation builds a new client set for one high-accuracy fix, reported to
                // this activity's onLocationChanged.
                locationClient = new AMapLocationClient(mContext);
                AMapLocationClientOption	 locationOption = new AMapLocationClientOption();
                locationOption.setOnceLocation(true);
                locationClient.setLocationListener(LocationCActivity.this);
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
            }
        });
        mAMap.setOnCameraChangeListener(this);
        mAMap.getUiSettings().setScaleControlsEnabled(true);//标尺
        mAMap.getUiSettings().setZoomGesturesEnabled(true);//缩放手势
        mAMap.getUiSettings().setRotateGesturesEnabled(false);//旋转手势
        mAMap.getUiSettings().setTiltGesturesEnabled(false);//倾斜手势
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);//我的位置按钮
        mAMap.setMyLocationEnabled(true);//是否允许显示我的位置
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位类型
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.attach_location);

        // Cancel and confirm both go to this activity's onClick, which tells them apart by view
        // id.
        cancelView = (TextView) findViewById(R.id.toolbar_tv_left);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.toolbar_tv_right);
        confirmView.setText(R.string.confirm);
        confirmView.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmView.setOnClickListener(this);

        searchList = (ListView) findViewById(R.id.lv_search);
        llLocation = (LinearLayout) findViewById(R.id.ll_location);
        locationList = (ListView) findViewById(R.id.lv_location);
        // Both adapters start empty; the search callbacks fill them through setData.
        poiAdapter = new LocationCActivity.PoiAdapter(mContext, null);
        filterAdapter = new PoiListAdapter(mContext, null);
        locationList.setAdapter(poiAdapter);

        // The search bar is inflated on its own and becomes searchList's header, so every
        // searchList position is one higher than the filterAdapter index.
        inputView = LayoutInflater.from(mContext).inflate(R.layout.view_c_loc_search_bar, null);

        // etLocation is the field above the map; tapping it only opens the search panel, and the
        // typing happens in searchInput inside the header.
        etLocation = (EditText) findViewById(R.id.et_query1);
        searchInput = (EditText) inputView.findViewById(R.id.et_query);
        clearButton = (ImageButton) inputView.findViewById(R.id.search_clear);
        cancelOrSearchView = (TextView) inputView.findViewById(R.id.tv_search_cancel);

        searchList.addHeaderView(inputView);
        searchList.setAdapter(filterAdapter);
    }
    protected void searchPois()
    {
        // Searches for keyword within the current city; the response comes to this activity's
        // onPoiSearched.
        query = new PoiSearch.Query(keyword, "", city);
        //是否获取该POI的子POI列表
        query.requireSubPois(true);
        //每页多少条，一般写20
        query.setPageSize(20);
        //第几页
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
    //设置监听
    private void setListeners()
    {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // A search-key press is always consumed, even when the keyword is empty and no
                // search starts.
                boolean	 handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    keyword = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword))
                    {
                        searchPois();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        etLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchList.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.GONE);
                searchInput.requestFocus();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear button is hidden while the field is empty; INVISIBLE keeps its space
                // in the layout.
                if (s.length() > 0)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides the keyboard as well as clearing the text; the cancel handler and a
                // successful keyword search reuse this through performClick.
                CommonUtils.hideSoftInput(LocationCActivity.this);
                searchInput.getText().clear();
            }
        });
        cancelOrSearchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes back to the map list: clears the input, then empties and hides the search
                // panel.
                clearButton.performClick();
                searchList.setVisibility(View.GONE);
                filterAdapter.setData(null);
                llLocation.setVisibility(View.VISIBLE);
            }
        });
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Marks the tapped row with the check icon; the selection fields are then copied
                // from the same item.
                poiAdapter.setSelectedIndex(position);
                shouldSearch = false;//不搜索了

                PoiItem	 poiItem = (PoiItem) poiAdapter.getItem(position);
                LatLonPoint	 latLonPoint = poiItem.getLatLonPoint();
                latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                address = poiItem.getTitle();
                province = poiItem.getProvinceName();
                city = poiItem.getCityName();

                // The camera moves to the POI and keeps its zoom; because shouldSearch is false,
                // the camera-finish that follows does not replace the list the user is picking
                // from.
                mAMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLng, mAMap.getCameraPosition().zoom));
                updateMarker();
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                int	 realPosition = position - 1;//减去头部搜索栏
                // A tap on the header search bar gives -1 and is ignored.
                if (realPosition >= 0)
                {
                    PoiItem	 poiItem = (PoiItem) filterAdapter.getItem(realPosition);
                    LatLonPoint	 latLonPoint = poiItem.getLatLonPoint();
                    latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    address = poiItem.getTitle();
                    province = poiItem.getProvinceName();
                    city = poiItem.getCityName();
                    mAMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(latLng, mAMap.getCameraPosition().zoom));
                    updateMarker();
                    //回到位置列表
                    searchList.setVisibility(View.GONE);
                    filterAdapter.setData(null);
                    llLocation.setVisibility(View.VISIBLE);
                    // Clearing the text also hides the clear button through the text watcher.
                    searchInput.setText("");
                }
            }
        });
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.toolbar_tv_left://cancel
                //模拟返回键
                KeyEvent	 keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // A synthetic back press sends cancel through onKeyDown, like the hardware back
                // key.
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
                break;
            case R.id.toolbar_tv_right://confirm
                // The selection goes back in the launching Intent under the same extra names this
                // activity reads at start, so a caller can pass an earlier result back in.
                Intent	 intent = getIntent();
                intent.putExtra("Latitude", latLng.latitude);
                intent.putExtra("Longitude", latLng.longitude);
                intent.putExtra("Address", address);
                intent.putExtra("Province", province);
                intent.putExtra("City", city);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void searchNearby()
    {
        LatLonPoint	 centerPoint;
        // The search centre is the marker's position if a marker exists, otherwise latLng; with
        // neither, no search runs.
        if (marker != null)
        {
            centerPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
        }
        else if (latLng != null)
        {
            centerPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
        else
        {
            return;
        }
        // An empty keyword within the current city; the bound set below keeps results inside 5000
        // meters of the centre.
        query = new PoiSearch.Query("", "", city);
        query.requireSubPois(true);
        query.setPageSize(20);
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener()
        {
            @Override
            public void onPoiSearched(PoiResult result, int rCode)
            {
                try
                {
                    // The first response, success or failure, dismisses the loading dialog; any
                    // exception thrown by the dismissal is ignored.
                    CommonUtils.dismissDialog(progressDialog,LocationCActivity.this);
                }
                catch (Exception e)
                {
                }
                if (rCode == AMapException.CODE_AMAP_SUCCESS)
                {
                    if (result != null && result.getQuery() != null)
                    {
                        // A response whose query has been replaced by a newer search is dropped.
                        if (result.getQuery().equals(query))
                        {	
                            ArrayList<PoiItem>	 poiItems = result.getPois();
                            poiAdapter.setData(poiItems);
                            // The selection is reset and then row 0 is selected, so a refilled
                            // list never keeps an old checkmark.
                            poiAdapter.setSelectedIndex(-1);
                            if (poiAdapter.getCount() > 0)
                            {
                                poiAdapter.setSelectedIndex(0);
                                locationList.setSelection(0);

                                // The first result becomes the selection that confirm returns, but
                                // the camera and marker are not moved to it.
                                PoiItem	 poiItem = (PoiItem) poiAdapter.getItem(0);
                                LatLonPoint	 latLonPoint = poiItem.getLatLonPoint();
                                latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                address = poiItem.getTitle();
                                province = poiItem.getProvinceName();
                                city = poiItem.getCityName();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem arg0, int arg1)
            {
            }

        });
        poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 5000, true));
        poiSearch.searchPOIAsyn();
    }

    //修改地图首页定位标记
    private void updateMarker()
    {
        // The default pin with hue 210 is created once and reused.
        if (marker == null)
        {
            marker = mAMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                    .perspective(true));//近大远小
        }
        //只是换了经纬度
        marker.setPosition(latLng);
        // After the geographic position is set, the marker is fixed at x = half of getScreenWidth
        // and y = dipToPx(125), so it stays at that screen point while the map moves.
        marker.setPositionByPixels(CommonUtils.getScreenWidth(this) / 2, CommonUtils.dipToPx(mContext, 125));//固定在屏幕上的像素位置
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }
    private void stopLocating()
    {
        if (locationClient != null)
        {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Nulling the client makes a second call do nothing, for example the call from deactivate
        // after onLocationChanged has already stopped it.
        locationClient = null;
    }
    //定位回调
    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // With skipCameraCheck set, the camera-finish after this fix's animation searches nearby;
        // the distance check alone would treat that move as no move, because the camera lands on
        // the new latLng.
        skipCameraCheck = true;//第一次自动定位不需要再检查了

        // Stopped first because only one fix is wanted.
        stopLocating();
        // A nonzero error code means failure; a null location matches neither branch and changes
        // nothing.
        if (amapLocation != null && amapLocation.getErrorCode() != 0)
        {
            // 定位失败: nothing is selected and the confirm button stays hidden.
            CommonUtils.dismissDialog(progressDialog, this);
            CommonUtils.showToast(mContext, "定位失败");
        }
        else if (amapLocation != null)//有且只有一次自动定位
        {
            confirmView.setVisibility(View.VISIBLE);//确定按钮显示

            if (locationListener != null)
            {
                //通知地图显示定位点
                locationListener.onLocationChanged(amapLocation);//amapLocation是自动定位的结果
            }
            //有传入的位置时优先使用
            if(0!=initLatitude)
            {
                address=getIntent().getStringExtra("Address");
                province=getIntent().getStringExtra("Province");
                city=getIntent().getStringExtra("City");
                double	 longitude = getIntent().getDoubleExtra("Longitude", 0f);
                latLng = new LatLng(initLatitude, longitude);
                //只有一次
                initLatitude=0;
            }
            else
            {
                latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                address = amapLocation.getAddress();
                province = amapLocation.getProvince();
                city = amapLocation.getCity();
            }
            if (firstLocation)//第一次定位
            {
                firstLocation = false;
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));//数值越大越清晰
            }
            else
            {
                mAMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLng, mAMap.getCameraPosition().zoom));//只是经纬度变了
            }
            //自动修改地图首页定位标记
            updateMarker();
        }
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
    }

    /**
     * 地图移动结束：移动距离不超过0.00001时不搜索，否则搜索附近
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        // The first camera-finish after opening or after a fix skips the distance check and goes
        // straight to the shouldSearch decision, as does any while no point is chosen yet.
        if (skipCameraCheck)
        {
            skipCameraCheck = false;
        }
        else if (latLng != null)
        {

            // Tolerance in degrees, applied to latitude and to longitude separately. Example: with
            // latLng (30.000000, 120.000000), a target of (30.000004, 120.000008) differs by at
            // most 0.000008, so no search runs; a target latitude of 30.00005 differs by 0.00005
            // and goes on to the shouldSearch check.
            double	 tipDis = 0.00001;
            if (!(Math.abs(cameraPosition.target.latitude - latLng.latitude)
                    > tipDis || Math.abs(cameraPosition.target.longitude - latLng.longitude) > tipDis))
            {
                // A camera that stops on the selected point, such as one the code just animated
                // there, returns here without searching and sets shouldSearch back to true for the
                // next move.
                shouldSearch = true;
                return;
            }
        }

        // Reached when the camera moved away from latLng, when the check was skipped, or when
        // latLng is still null.
        if (shouldSearch)
        {
            searchNearby();//搜索附近
        }
        else//点选位置引起的移动不搜索
        {
            // Uses up the one-move suppression set by a POI selection, without searching.
            shouldSearch = true;
        }
    }
    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1)
    {
    }
    @Override
    public void onPoiSearched(PoiResult result, int rCode)
    {
        if (rCode == AMapException.CODE_AMAP_SUCCESS)
        {
            if (result != null && result.getQuery() != null)
            {
                if (result.getQuery().equals(query))//如果查询成功
                {
                    //存放查询结果
                    List<PoiItem>	 poiItems = result.getPois();
                    // An empty result leaves the search panel open with its text, so the user can
                    // change the keyword.
                    if (poiItems.size() == 0)
                    {//没有找到
                        return;
                    }
                    // Clears the search text and hides the keyboard through the clear button's
                    // handler.
                    clearButton.performClick();
                    //隐藏过滤列表
                    searchList.setVisibility(View.GONE);
                    //清空过滤列表
                    filterAdapter.setData(null);

                    llLocation.setVisibility(View.VISIBLE);
                    //显示列表
                    poiAdapter.setData(poiItems);
                    poiAdapter.setSelectedIndex(-1);
                    if (poiAdapter.getCount() > 0)
                    {
                        poiAdapter.setSelectedIndex(0);
                        locationList.setSelection(0);

                        // The first result becomes the selection, and unlike a nearby search the
                        // camera and marker move to it.
                        PoiItem	 poiItem = (PoiItem) poiAdapter.getItem(0);
                        LatLonPoint	 latLonPoint = poiItem.getLatLonPoint();
                        latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                        address = poiItem.getTitle();
                        province = poiItem.getProvinceName();
                        city = poiItem.getCityName();

                        shouldSearch = false;//不搜索附近了
                        //显示
                        mAMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(latLng, mAMap.getCameraPosition().zoom));
                        updateMarker();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Adapter for locationList: the row at selectedIndex shows the check icon, and -1 marks no
     * row.
     */
    private class PoiAdapter extends BaseListAdapter<PoiItem>
    {
        private int	 selectedIndex = -1;
        public PoiAdapter(Context context, List<PoiItem> list)
        {
            super(context, list);
        }
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_c_location_item, null);
            }
            TextView	 locationTv = ViewHolder.get(convertView, R.id.tv_location);
            TextView	 detailTv = ViewHolder.get(convertView, R.id.tv_detail_adr);
            ImageView	 iconView = ViewHolder.get(convertView, R.id.iv_choose);

            PoiItem	 poiItem = getItems().get(position);

            locationTv.setText(poiItem.getTitle());

            // Province and city are joined, or given once when they are equal: province "A" with
            // city "A" gives "A", and with city "B" gives "AB". District and snippet are combined
            // the same way below.
            String	 tempAdr = poiItem.getProvinceName() + poiItem.getCityName();//省+市
            String	 province = poiItem.getProvinceName().equals(poiItem.getCityName())
                    ? poiItem.getProvinceName() : tempAdr;

            String	 tempAddress = poiItem.getAdName() + poiItem.getSnippet();//区+详细地址
            String	 address = poiItem.getAdName().equals(poiItem.getSnippet())
                    ? poiItem.getAdName() : tempAddress;
            detailTv.setText(province + address);

            if (this.selectedIndex == position)//如果选中
            {
                iconView.setVisibility(View.VISIBLE);
            }
            else
            {
                iconView.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * notifyDataSetChanged redraws the rows, so the check icon moves to the new index.
         */
        public void setSelectedIndex(int position)
        {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }
    }
}
