/*
 * Shows the signed-in user's own profile screen. Avatar, nickname, ID and the member-center entry
 * come straight from the mPreferences_userinfo store. Gold, visitor count, visitor avatars, the
 * bulletin board and the badge icons come from a server call. Each onResume starts a fresh
 * UserInfoLoadTask: it fetches with ServerApi.getMeCount on a background thread, stores the reply
 * in the shared myInfo field and hands the result code to the UI thread, where views change only
 * on a positive code. The click listeners read myInfo at click time, so the settings and
 * bulletin-board entries carry whatever the latest load stored.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.MyCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cview.ScrollViewByViewScale;

@SuppressLint("SimpleDateFormat")
public class MyInfoCActivity extends BaseCActivity{
    // ***************************************视图***********************************
    // 设置提示图标
    private ImageView settingTipIcon;
    // 会员图标
    private ImageView memberIcon;

    // 金币
    private TextView goldText;
    // 头像
    private ImageView headImage;
    // 昵称
    private TextView nicknameText;
    // 用户ID
    private TextView userIdText;
    private ScrollViewByViewScale infoScrollView;

    private LinearLayout topPanelLayout,homeTopLayout;

    private RelativeLayout settingLayout, memberCenterLayout;

    // “谁看过我”条目
    private RelativeLayout seenMyLayout;
    // “留言板”条目
    private RelativeLayout bulletinBoardLayout;
    // “留言板”文本
    private TextView bulletinBoardText;
    private RelativeLayout myDynamicLayout;
    // “编辑资料”
    private TextView editDataText;
    // “视频认证”
    private TextView videoCertificateText;
    // “预览首页”
    private TextView previewHomepageText;
    // “谁看过我”最新浏览人数
    private TextView seenMyCountText;
    // 最新访客头像
    private ImageView seenHead1,seenHead2,seenHead3;
    // 我的头像URL
    private String faceUrl;
    // 我的昵称
    private String nickName = "";
    // 我的信息
    private MyCInfo myInfo = new MyCInfo();
    private TextView userDataText;
    /**
     * Read from the "MID" preference on every resume; the value 1 hides the member-center entry.
     */
    private int memberType;
    // 当前的加载任务，离开页面时取消
    private UserInfoLoadTask loadTask;

    // 加载数据任务
    private class UserInfoLoadTask extends AsyncTask{

        @Override

        protected Object doInBackground(Object[] params) {
            // The cast holds because onResume passes a String[] as the varargs array itself; args
            // is not read by loadInfo.
            return loadInfo((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {
            applyInfo((Integer) result);
        }

        protected Integer loadInfo(String... args) {
            CxrRequestInfo requestInfo = ServerApi.getMeCount(mUserId);
            // myInfo is replaced before the result code is checked, so listeners that read it
            // later see the object from this reply even when the code is not positive.
            myInfo = (MyCInfo) requestInfo.getInfo();
            return requestInfo.resultCode;
        }

        protected void applyInfo(Integer result) {

            // A positive code means success; on zero or a negative code every view keeps what it
            // showed before.
            if (result > 0) {
                // The song URL is saved only when present, so an empty reply leaves an earlier
                // saved value in place.
                if (!TextUtils.isEmpty(myInfo.getSongUrl())) {
                    mPreferences_userinfo
                            .edit()
                            .putString("SongUrl", myInfo.getSongUrl())
                            .commit();
                }

                // The settings tip shows when either account flag equals 1, and is hidden only
                // when neither does.
                if (myInfo.getAccountIsPhone() == 1
                        || myInfo.getAccountIsPWD() == 1) {
                    settingTipIcon.setVisibility(View.VISIBLE);
                } else {
                    settingTipIcon.setVisibility(View.GONE);
                }

                if (myInfo.getUserVip()> 0) {
                    memberIcon.setVisibility(View.VISIBLE);
                } else {
                    memberIcon.setVisibility(View.GONE);
                }

                // The percent text is replaced only when the reply has one; otherwise the previous
                // text stays.
                if (!TextUtils.isEmpty(myInfo.getPercent())) {

                    userDataText.setText(myInfo.getPercent());

                }

                // The bulletin-board row is hidden when there is no description; when visible, its
                // click opens getMarryUrl from the same myInfo.
                if (!TextUtils.isEmpty(myInfo.getMarryDes())) {
                    bulletinBoardLayout.setVisibility(View.VISIBLE);
                    bulletinBoardText.setText(myInfo.getMarryDes());
                } else {
                    bulletinBoardLayout.setVisibility(View.GONE);
                }

                goldText.setText(myInfo.getGold());

                // 已经查看了我
                if (myInfo.getViewCount() > 0) {
                    // A count of 5 is shown as "+5"; zero or less hides the badge instead of
                    // showing "+0".
                    seenMyCountText.setText("+" + myInfo.getViewCount());
                    seenMyCountText.setVisibility(View.VISIBLE);
                } else {
                    seenMyCountText.setVisibility(View.GONE);
                }

                // 显示最新浏览人的头像
                String[] viewFaces = myInfo.getViewFaces();
                // There are three avatar slots, filled in array order. For example, a length of 2
                // shows slots 1 and 2 and hides slot 3, and an empty array hides all three. Extra
                // entries beyond three are ignored.
                if (viewFaces.length > 0) {
                    seenHead1.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(viewFaces[0])
                            .asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face)
                            .into(seenHead1);
                }else {
                    seenHead1.setVisibility(View.GONE);
                }

                if (viewFaces.length > 1) {
                    seenHead2.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(viewFaces[1])
                            .asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face)
                            .into(seenHead2);
                }else {
                    seenHead2.setVisibility(View.GONE);
                }

                if (viewFaces.length > 2) {
                    seenHead3.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(viewFaces[2])
                            .asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face)
                            .into(seenHead3);
                }else {
                    seenHead3.setVisibility(View.GONE);
                }

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before setListeners, because the listeners are attached to the fields
        // that initViews fills.
        setContentView(R.layout.activity_c_myinfo);
        initViews();
        setListeners();



    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取我的信息
        loadTask = new UserInfoLoadTask();
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        loadTask.execute(new String[0]);

        // Avatar and nickname come from local preferences, so they appear at once without waiting
        // for the server reply.
        faceUrl = mPreferences_userinfo.getString("Face", "");
        nickName = mPreferences_userinfo.getString("NickName", "");

        // Skips the Glide load while the activity is finishing, so no image load is started for a
        // screen that is going away.
        if (!isFinishing()) {
            Glide.with(mContext).load(faceUrl)
                    .asBitmap()
                    .approximate().dontAnimate()
                    .placeholder(R.drawable.user_c_face)
                    .into(headImage);
        }
        // With a user ID of 0, the nickname and ID texts are left as the layout defines them.
        if (mUserId != 0) {
            nicknameText.setText(AccountUtil.formatNickName(mContext,nicknameText,nickName));
            // The ID is passed as a string argument to the tdyy_id format resource.
            userIdText.setText(mContext.getResources().getString(R.string.tdyy_id,mUserId+""));
        }
        memberType = mPreferences_userinfo.getInt("MID",0);

        // Only MID 1 hides the entry; any other value, including the default 0, shows it.
        if (memberType == 1){
            memberCenterLayout.setVisibility(View.GONE);
        }else{
            memberCenterLayout.setVisibility(View.VISIBLE);
        }

    }


    private void initViews(){
        settingTipIcon = findViewById(R.id.iv_setting_tip);
        infoScrollView = findViewById(R.id.sv_myinfo);


        topPanelLayout = findViewById(R.id.ll_top_panel);
        homeTopLayout = findViewById(R.id.ll_home_top);

        // Posted so that it runs after layout, once the header has its size; the header view is
        // then passed to the scroll view with factor 4.
        homeTopLayout.post(new Runnable() {
            @Override
            public void run() {
                infoScrollView.setScaleView(findViewById(R.id.ll_home_top), 4);
            }
        });

        nicknameText = findViewById(R.id.tv_nickname);
        userIdText = findViewById(R.id.tv_userid);
        editDataText = findViewById(R.id.tv_edit_user_data);
        videoCertificateText = findViewById(R.id.tv_video_certificate);
        previewHomepageText = findViewById(R.id.tv_preview_homepage);
        seenMyCountText = findViewById(R.id.tv_seen_my_new_count);
        bulletinBoardText = findViewById(R.id.tv_bulletin_board);
        goldText = findViewById(R.id.tv_gold);

        settingLayout = findViewById(R.id.rl_setting);
        memberCenterLayout = findViewById(R.id.rl_member_center);

        seenMyLayout = findViewById(R.id.rl_seen_my);
        bulletinBoardLayout = findViewById(R.id.rl_bulletin_board);
        myDynamicLayout = findViewById(R.id.rl_my_dynamic);

        headImage = findViewById(R.id.iv_head);
        memberIcon = findViewById(R.id.iv_member);
        seenHead1 = findViewById(R.id.iv_seen_head1);
        seenHead2 = findViewById(R.id.iv_seen_head2);
        seenHead3 = findViewById(R.id.iv_seen_head3);

        userDataText = findViewById(R.id.tv_user_data);
    }

    private void setListeners(){
        // Both the top panel and the edit-data text open the same edit screen.
        topPanelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditMyInfoCActivity.class);
                startActivity(intent);
            }
        });

        editDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditMyInfoCActivity.class);
                startActivity(intent);
            }
        });

        videoCertificateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoCertificateCActivity.class);
                startActivity(intent);
            }
        });

        previewHomepageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoCActivity.class);
                // Opens the user page for the user's own ID, with IsOnlyData set to true.
                intent.putExtra("PersonID", mUserId);
                intent.putExtra("IsOnlyData", true);
                startActivity(intent);
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the avatar reuses the top panel's click, so both follow one path to the
                // edit screen.
                topPanelLayout.performClick();
            }
        });



        memberCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VIPTypeCActivity.class);
                startActivity(intent);
            }
        });


        seenMyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SeenMyCActivity.class);
                startActivity(intent);
            }
        });

        myDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserDynamicCActivity.class);
                intent.putExtra("PersonID", mUserId);
                // The nickname is read from preferences at click time, not from the nickName field
                // set in onResume.
                intent.putExtra("NickName", mPreferences_userinfo.getString("NickName", ""));
                startActivity(intent);
            }
        });

        bulletinBoardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewCActivity.class);
                // Uses the URL from the latest myInfo; before any load it is read from the default
                // MyCInfo built at construction.
                intent.putExtra("Url", myInfo.getMarryUrl());
                startActivity(intent);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account flags and share fields are copied from myInfo at click time, so values
                // change after each successful load.
                Intent intent = new Intent(mContext, SettingCActivity.class);
                intent.putExtra("AccountIsPhone", myInfo.getAccountIsPhone());
                intent.putExtra("AccountIsPWD", myInfo.getAccountIsPWD());
                intent.putExtra("ShareTitle", myInfo.getShareTitle1());
                intent.putExtra("ShareDescription", myInfo.getShareDes1());
                intent.putExtra("SharePicUrl", myInfo.getSharePic1());
                intent.putExtra("ShareUrl", myInfo.getShareUrl1());
                intent.putExtra("ShareUrl", myInfo.getShareUrl1());
                intent.putExtra("ShareNotice", myInfo.getShareNotice1());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onPause() {
        // cancel(false) does not interrupt a request already running; the background call
        // finishes, but its result is not delivered to onPostExecute.
        super.onPause();
        // onResume loads again, so a reply that arrives after leaving is dropped
        loadTask.cancel(false);

    }
}
