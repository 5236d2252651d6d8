/*
 * Shows a paged list of other users that the user can filter and order, either by online time or
 * by distance. Filters come back from PartnerCConditionActivity through onActivityResult with
 * request code 180. The two tabs set onlineType, which is saved in preferences and restored in
 * onCreate. Every load runs NearbyLoadTask, which sends the filters, the saved coordinate,
 * onlineType and pageIndex to ServerApi.getUserList. It then replaces the list (page 0) or appends
 * to it, and steps pageIndex back on failure. dispatchTouchEvent watches vertical drags to slide
 * the top filter panel away or back. It keeps the list's top margin matched to the panel's state.
 */
package com.melnovan.chumenla.cactivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.NearbyAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.xlist.XListViewByAutoLoad;

import java.util.List;

public class NearbyCActivity extends BaseCActivity implements XListViewByAutoLoad.ListActionListener{

    // 获取对象
    private static NearbyCActivity instance;
    /**
     * Returns the instance most recently created by onCreate, or null before the first one.
     */
    public static NearbyCActivity getInstance() {
        return instance;
    }


    // 过滤条件
    // 性别
    private int filterSex = -1;
    // 年龄
    private String filterAge1 = "", filterAge2 = "";
    // 身高
    private String filterHeight1 = "", filterHeight2 = "";
    // 月薪
    private int filterIncome;
    // 地区
    private String filterProvince = "", filterCity = "";
    // 婚况
    private String filterMarry = "";
    // 汽车
    private String filterCar = "";
    // 住房
    private String filterHouse = "";
    // 老家地区
    private String filterHomeProvince = "", filterHomeCity = "";

    // 分页索引
    private int pageIndex = 0;
    // 在线搜索类型：0 按时间，1 按距离
    private int onlineType;
    private TextView onlineByTimeText, onlineByNearText;

    private TextView titleText,subTitleText,rightText;
    // 在线分页列表
    private XListViewByAutoLoad userListView;
    // 在线分页数据适配器
    private NearbyAdapter userAdapter;

    // 请求结果数据对象
    private CxrRequestInfo<UserCInfo> requestResult;
    // 在线用户数据列表
    private List<UserCInfo> users;

    // 顶部过滤面板
    private LinearLayout topPanel;

    // 触屏事件 按下的纵坐标
    protected float downY;
    // 触屏事件 移动的纵坐标
    protected float moveY;
    // 触屏事件 顶部面板是否已隐藏
    protected boolean topPanelHidden;
    // 控件滑动方向
    protected int scrollState = 0;
    // 触屏滑动的最小距离
    private int touchSlop;
    // 动画滑动
    private Animator slideAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c_nearby);

        // The static reference is overwritten by each new instance; getInstance reads it.
        instance = this;
        // 读取在线搜索类型
        onlineType = mPreferences_userinfo.getInt("online_type", 0);

        initViews();
        setListeners();
        updateOnlineTypeStyle();
        // Order matters: views and listeners must exist before the tab style is applied and before
        // the first refresh is posted to the list.
        refreshList();

    }

    private void initViews(){
        titleText = findViewById(R.id.toolbar_title);
        subTitleText = findViewById(R.id.toolbar_sub_title);
        rightText = findViewById(R.id.toolbar_tv_right);
        rightText.setText(R.string.look_for);
        rightText.setVisibility(View.VISIBLE);

        // 在线用户面板
        topPanel = findViewById(R.id.ll_top_panel);
        onlineByTimeText = findViewById(R.id.tv_online_by_time);
        onlineByNearText = findViewById(R.id.tv_online_by_near);
        userListView = findViewById(R.id.lv_nearby);
        userListView.setXListViewListener(this);
        // 禁用加载更多
        userListView.setPullLoadEnable(false);

        titleText.setText(R.string.online);

        // The adapter starts with no data; the first successful load fills it through setData.
        userAdapter = new NearbyAdapter(mContext, null);

        userListView.setAdapter(userAdapter);

        // Posted because the panel height is only known after layout; the list is then pushed down
        // by that height so the panel does not cover it.
        topPanel.post(new Runnable() {
            @Override
            public void run() {
                // 绑定事件后移动列表视图到顶部面板下方

                setTopMargin(topPanel.getHeight());
            }
        });

        // Minimum drag, in pixels, before a move counts as a direction.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

    }

    /**
     * The selected tab gets the main color at 16dip and the other gets gray at 14dip. Any
     * onlineType other than 0 or 1 changes no style but is still saved.
     */
    private void updateOnlineTypeStyle(){
        // 在线用户列表tab切换事件
        if (onlineType == 0) {
            onlineByTimeText.setTextColor(getResources().getColor(R.color.main_text_color));
            onlineByNearText.setTextColor(getResources().getColor(R.color.text_color_gray));

            onlineByTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            onlineByNearText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else if (onlineType == 1) {
            onlineByTimeText.setTextColor(getResources().getColor(R.color.text_color_gray));
            onlineByNearText.setTextColor(getResources().getColor(R.color.main_text_color));

            onlineByNearText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            onlineByTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        // commit writes synchronously, so the choice is restored by the next onCreate.
        mPreferences_userinfo.edit().putInt("online_type", onlineType).commit();

    }

    private void setListeners(){
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent condition = new Intent(mContext, PartnerCConditionActivity.class);
                // The request code 180 must match the case handled in onActivityResult.
                startActivityForResult(condition, 180);
            }
        });
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 of the list is skipped by shifting down by one: tapping row 3 opens
                // adapter item 2, and tapping row 0 does nothing.
                position = position - 1;
                // 会员头像点击事件
                if (position >= 0) {
                    Intent userIntent = new Intent(mContext, UserInfoCActivity.class);
                    userIntent.putExtra("PersonID",
                            ((UserCInfo) userAdapter.getItem(position)).getUserID());
                    startActivity(userIntent);
                }

            }
        });

        onlineByTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageIndex is reset before switching type, so the new ordering starts from its
                // first page.
                pageIndex = 0;
                onlineType = 0;
                updateOnlineTypeStyle();
                refreshList();
            }
        });

        onlineByNearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                onlineType = 1;
                updateOnlineTypeStyle();
                refreshList();
            }
        });
    }

    /** 设置顶部菜单与列表的间距 */
    public void setTopMargin(int height) {

        // New params fill the parent in both directions, with the given top margin. For example, 0
        // lets the list start at the very top once the panel has slid away.
        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, height, 0, 0);
        userListView.setLayoutParams(params);
        userListView.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Sees every touch before the child views; it always passes the event on through super, so
        // list scrolling still works.
        switch (event.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                moveY = event.getY();

                // Example with touchSlop 24: downY 500 and moveY 530 gives 30 > 24, so scrollState
                // becomes 0; moveY 490 stays within the slop and leaves the state as it was.
                if ((moveY - downY) > touchSlop) {// 上滑
                    scrollState = 0;
                } else if ((downY - moveY) > touchSlop) {// 下滑
                    scrollState = 1;
                }

                // The panel animates only when its hidden flag disagrees with the direction, so
                // one drag starts at most one slide each way.
                if (scrollState == 1) {// 下滑
                    if (!topPanelHidden) {
                        animateTopPanel(1);
                        topPanelHidden = !topPanelHidden;
                    }
                } else if (scrollState == 0) {// 上滑
                    if (topPanelHidden) {
                        animateTopPanel(0);
                        topPanelHidden = !topPanelHidden;
                    }
                }
                break;
            // 抬起
            case MotionEvent.ACTION_UP:

                // On lift, nothing happens when the list is scrolled past its first item or
                // further up than the panel's height. Otherwise the panel is shown again and the
                // list margin is restored.
                if (userListView.getFirstVisiblePosition() != 0
                        || userListView.getChildAt(0).getTop() < -topPanel.getHeight()) {

                } else {

                    if (topPanelHidden) {
                        animateTopPanel(0);
                        topPanelHidden = !topPanelHidden;
                    }
                    setTopMargin(topPanel.getHeight());
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     *
     * @param dir
     *            0 down，1 hidden
     */
    private void animateTopPanel(int dir) {
        // A running slide is cancelled first, so two animators never drive translationY at once.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }

        // Hiding slides the panel up by its own height and drops the list margin to 0 at once.
        // Showing slides the panel back but leaves the margin as it is; the lift handler and
        // applyResult set the margin again.
        if (dir == 1) {
            slideAnimator = ObjectAnimator
                    .ofFloat(topPanel, "translationY", 0, -topPanel.getHeight());
            setTopMargin(0);
        } else {
            slideAnimator = ObjectAnimator
                    .ofFloat(topPanel, "translationY", -topPanel.getHeight(), 0);
        }
        slideAnimator.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止语音播放
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayer != null) {
            VoicePlayClickListener.currentPlayer.stopPlay();

        }
    }


    // 重置列表位置
    private void refreshList(){
        userListView.post(new Runnable() {
            @Override
            public void run() {
                userListView.setSelection(0);
                userListView.startRefresh();

            }
        });
    }
    /**
     * Same steps as refreshList, but public so that it can be called from outside the activity.
     */
    public void resetListPosition() {
        userListView.post(new Runnable() {
            @Override
            public void run() {
                userListView.setSelection(0);
                userListView.startRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {// 下拉刷新事件
        // Resetting to page 0 makes applyResult replace the adapter data.
        pageIndex = 0;
        new NearbyLoadTask().execute(new String[0]);
    }

    @Override
    public void onLoadMore() {// 上拉加载更多数据
        // 分页+1
        pageIndex++;
        new NearbyLoadTask().execute(new String[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so leaving the filter screen any other way keeps the current
        // filters.
        switch (resultCode) {

            case Activity.RESULT_OK:// 有Result
                switch (requestCode) {

                    case 180:// 异步返回条件过滤

                        if (data != null) {
                            // Int extras fall back to the current value when absent, while string
                            // extras become null when their key is missing.
                            filterSex = data.getIntExtra("Post_sex",
                                    filterSex);

                            filterAge1 = data.getStringExtra("Post_age1");
                            filterAge2 = data.getStringExtra("Post_age2");
                            filterHeight1 = data.getStringExtra("Post_height1");
                            filterHeight2 = data.getStringExtra("Post_height2");
                            filterIncome = data.getIntExtra("Post_income",
                                    filterIncome);
                            filterProvince = data.getStringExtra("Post_province");
                            filterCity = data.getStringExtra("Post_city");
                            filterMarry = data.getStringExtra("Post_marry");
                            filterCar = data.getStringExtra("Post_car");
                            filterHouse = data.getStringExtra("Post_house");
                            filterHomeProvince = data
                                    .getStringExtra("Post_hprovince");
                            filterHomeCity = data.getStringExtra("Post_hcity");

                            // The "unlimited" text means no area filter, so both province and city
                            // are cleared to empty strings.
                            if (getResources().getString(R.string.unlimited).equals(
                                    filterProvince)) {
                                filterProvince = "";
                                filterCity = "";
                            }

                            if (getResources().getString(R.string.unlimited).equals(
                                    filterHomeProvince)) {
                                filterHomeProvince = "";
                                filterHomeCity = "";
                            }
                            // Filters changed, so paging restarts from page 0 and the list is
                            // refreshed from the top.
                            pageIndex = 0;
                            refreshList();
                        }
                        break;
                }
                break;
        }
    }

    // 加载数据任务
    private class NearbyLoadTask extends AsyncTask{

        @Override

        protected Object doInBackground(Object[] params) {
            return loadNearby((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer loadNearby(String... args) {
            // 用户坐标位置
            String coordinate = mContext
                    .getSharedPreferences("BDLocation", MODE_PRIVATE)
                    .getString("coordinate", "");

            // The reply is kept in requestResult so that applyResult, on the UI thread, can read
            // its list and messages.
            requestResult = ServerApi.getUserList(mUserId,
                    filterAge1, filterAge2, filterHeight1, filterHeight2, filterIncome,
                    filterProvince, filterCity, coordinate, filterMarry,
                    filterHouse, filterCar, filterHomeProvince, filterHomeCity,
                    onlineType, pageIndex);

            return requestResult.resultCode;
        }

        protected void applyResult(Integer result) {

            // The list and subtitle are taken from the reply before the result code is checked.
            users = requestResult.getListInfo();
            if (!TextUtils.isEmpty(requestResult.resultExtra2)) {
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(requestResult.resultExtra2);
            }else {
                subTitleText.setVisibility(View.GONE);
            }
            if (result > 0) {

                // After a load, a panel hidden by a drag is slid back and the list margin is
                // restored. This runs on a later pass of the panel's queue.
                topPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollState == 1) {//下滑
                            scrollState = 0;
                            animateTopPanel(0);
                            topPanelHidden = false;
                        }
                        setTopMargin(topPanel.getHeight());
                    }
                });

                // A successful load turns load-more back on, even after an earlier zero result
                // turned it off.
                userListView.setPullLoadEnable(true);
                // -- 判断数据加载方式：刷新/加载下一页
                if (pageIndex == 0) {
                    userAdapter.setData(users);
                    userListView.stopRefresh();
                } else {
                    userAdapter.addData(users);
                    userListView.stopLoadMore();
                }

            } else {
                // -- 数据加载异常提示
                if (result == -999) {
                    CommonUtils.showToast(mContext, R.string.connct_error);

                }

                if (!"".equals(requestResult.resultDes)) {

                    CommonUtils.showToast(mContext, requestResult.resultDes);
                }
                // A result of 0 turns off load-more until the next successful load.
                if (result == 0) {
                    userListView.setPullLoadEnable(false);
                }
                // Example: a load-more from page 2 sets pageIndex to 3, the load fails, and it
                // goes back to 2, so the next load-more asks for page 3 again. On page 0, a result
                // of 0 empties the list instead.
                if (pageIndex > 0) {
                    pageIndex--;// 执行此步骤，还原到执行前的状态
                } else {
                    if (result == 0) {
                        userAdapter.setData(null);
                    }
                }

                // Both indicators are stopped because a failed load may have been either a refresh
                // or a load-more.
                userListView.stopRefresh();
                userListView.stopLoadMore();
            }

        }
    }



}
