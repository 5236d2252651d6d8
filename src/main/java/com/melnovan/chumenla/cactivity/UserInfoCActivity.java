/*
 * Shows another user's profile page and the actions available on it. onCreate reads the target id
 * from the intent, then starts two loads in parallel: the profile on an AsyncTask and the first
 * page of that user's topics on a fixed thread pool. When the profile arrives it fills a list
 * header with avatar, tags, photos, voice clip and gifts. The topic worker passes its result code
 * through a main-thread Handler, which replaces or appends adapter rows depending on pageIndex;
 * load-more increments pageIndex before resubmitting. Button handlers branch on fields of the
 * current userInfo to open chat or the invite, VIP, certify or remark dialogs, and these may start
 * tasks that update the invite button or reload the profile.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.FacePagerAdapter;
import com.melnovan.chumenla.adapter.TopicListAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.DialogCContentInfo;
import com.melnovan.chumenla.cbean.GiftCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.UserTagCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.popup.MoreMenuPopup;
import com.melnovan.chumenla.cview.viewpagerindicator.CirclePageIndicator;
import com.melnovan.chumenla.cview.viewpagerindicator.HackyViewPager;
import com.melnovan.chumenla.cview.xlist.XListViewByAutoLoadAndImgScale;
import com.melnovan.chumenla.db.UserCacheDao;
import com.easemob.chat.EMChatManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户信息界面
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class UserInfoCActivity extends BaseCActivity implements
		XListViewByAutoLoadAndImgScale.OnLoadListener {

	// Static reference to the live screen, set in onCreate and cleared in onDestroy, so it is null
	// whenever no instance sits between those two calls.
	private static UserInfoCActivity instance;

	// -----------header view
	private View headerView;
	// Userinfo
	private LinearLayout userIdLayout;
	private ImageView sexIcon;
	private ImageView vCertificateIcon;
	private LinearLayout sexPanel;
	private LinearLayout receiveGiftPanel;
	private TextView ageText;
	private TextView svipDesText;//SVIP描述
	private LinearLayout nicknameLayout;
	private ImageView avatarImage;
	private ImageView memberIcon;
	private TextView nicknameText;
	private TextView distanceText;
	private TextView userIdText;
	private TextView requireText;
	private TextView signText;
	private TextView userInfoText;
	private TextView friendTagText;
	private ImageView forbidTalkIcon;
	private LinearLayout tagLayout;
	private LinearLayout tagPanel;
	private LinearLayout requireLayout;
	private LinearLayout friendTagLayout;
	private ImageView voiceIcon;
	private LinearLayout voiceLayout;
	private TextView voiceLengthText;
	private FrameLayout headAvatarLayout;
	// First of four fixed gift slots. Each profile load first makes all four INVISIBLE, then shows
	// slot n only when the gift list has at least n entries, so at most four gifts are drawn while
	// giftCountText shows the total.
	private FrameLayout giftLayout1;
	private FrameLayout giftLayout2;
	private FrameLayout giftLayout3;
	private FrameLayout giftLayout4;
	private ImageView giftIcon1;
	private ImageView giftIcon2;
	private ImageView giftIcon3;
	private ImageView giftIcon4;
	private TextView giftCountText;
	private TextView giftCount1Text;
	private TextView giftCount2Text;
	private TextView giftCount3Text;
	private TextView giftCount4Text;
	private ImageView cerVideoIcon;

	//--------operation
	private ImageView moreIcon;
	private LinearLayout userOperationLayout;
	private ImageView backButton;
	private FrameLayout startTalkLayout;
	private TextView inviteMeetButton;
	private ImageView giftIcon;
	private ImageView shareIcon;
	// picture
	private RelativeLayout picPanel;
	private HackyViewPager picPager;
	private CirclePageIndicator picIndicator;
	// Filled by CheckVideoTask on a background thread and read afterwards by showOpenVipDialog on
	// the UI thread, whose title, content and button text come from its info.
	CxrRequestInfo<DialogCContentInfo> dialogInfoRequest;

	// Topic list
	private List<TopicCListInfo> topicList;
	// Built while topicList is still unassigned (null); rows reach it later only through setData
	// or addData in MessageHandler.
	private TopicListAdapter topicAdapter;
	private XListViewByAutoLoadAndImgScale listView;
	
	//data
	private CxrRequestInfo<TopicCListInfo> topicListRequest;//话题列表请求体
	// Latest profile response; onPostExecute reads its resultDes to decide whether to show a
	// server message toast.
	private CxrRequestInfo<UserCInfo> userInfoRequest;// 请求返回的信息体
	private CxrRequestInfo<String> remarkRequest;//邀请见面请求体
	private CxrRequestInfo<String> deleteRequest;
	// Starts as an empty UserCInfo and is replaced wholesale by each LoadUserInfoTask. Click
	// handlers read whatever object is current when tapped, so taps before the first load see
	// default values.
	private UserCInfo userInfo = new UserCInfo();
	// Read from preferences key "MID" with default 0. It is separate from mUserId and is sent
	// alongside it in several server calls; the value 1 also hides the gift button in initViews.
	private int myUserId;
	// Profile owner, taken from the "PersonID" intent extra; 0 if the extra is missing.
	private int personId = 0; // PersonID
	// Zero-based topic page. onLoadMore increments it before fetching, and MessageHandler
	// decrements it on any non-positive result past page 0. A failed page is therefore requested
	// again with the same index: at page 2 a -999 result sets it back to 1, and the next load-more
	// asks for 2 again.
	private int pageIndex = 0;
	// onActivityResult acts on this row only when it is not -1 and is below the adapter count.
	private int clickedPosition = -1;// 打开详情的话题行；-1：未打开
	// Text sent with ApplyContactTask: set to "" for a direct apply, or to the encoded text from
	// showRemarkDialog.
	private String remark;// 邀请见面时的备注
	// When true, start-talk finishes this screen instead of opening a new chat.
	private boolean fromCvs;// 是否从聊天界面进入


	// Thread Pool
	private static int THREAD_COUNT = 4;
	// Created in onCreate and shut down in onDestroy; its tasks reach the views only by posting to
	// handler.
	private ExecutorService executor;
	// Created on the main thread in onCreate, so handleMessage runs on the UI thread even though
	// LoadTopicsTask posts from a pool thread.
	private Handler handler;
	// Shown once in onCreate. Both the profile task and every topic result try to dismiss it, each
	// inside its own try/catch.
	private Dialog progressDialog;
	// Rebuilt on each tap of moreIcon; the menu listener dismisses it before acting on the chosen
	// item.
	private MoreMenuPopup morePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_user_info);
		instance = this;
		// Read before either task starts, because both tasks send myUserId to the server.
		myUserId = mPreferences_userinfo
				.getInt("MID", 0);
		// The executor and handler must exist before the tasks below are started, since
		// LoadTopicsTask posts to handler.
		executor = Executors.newFixedThreadPool(THREAD_COUNT);
		handler = new MessageHandler();
		personId = getIntent().getIntExtra("PersonID", 0);
		fromCvs = getIntent().getBooleanExtra("IsFromCvs", false);
		initViews();
		initListeners();

		// The loading dialog is shown before both loads start, so whichever result arrives first
		// can dismiss it.
		progressDialog = CommonUtils.showLoadingDialog(mContext);

		// The two loads run in parallel and may finish in either order. Each touches only its own
		// views, apart from the shared progress dialog.
		new LoadUserInfoTask().execute();
		executor.submit(new LoadTopicsTask());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {

		// The header is inflated with no parent and added to the list as a header, so these views
		// scroll with the topics. The operation bar views below come from the activity layout
		// itself.
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.view_c_user_info_header, null);

		userIdLayout = (LinearLayout) headerView.findViewById(R.id.ll_userid);
		sexIcon = (ImageView) headerView.findViewById(R.id.iv_sex);
		vCertificateIcon = (ImageView) headerView.findViewById(R.id.iv_v_certificate);
		avatarImage = (ImageView) headerView
				.findViewById(R.id.user_info_head_avatar);
		memberIcon = (ImageView) headerView.findViewById(R.id.iv_member);
		nicknameText = (TextView) headerView.findViewById(R.id.tv_nickname);
		distanceText = (TextView) headerView.findViewById(R.id.tv_distance);
		nicknameLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_nickname);
		userIdText = (TextView) headerView.findViewById(R.id.tv_userid);
		requireText = (TextView) headerView.findViewById(R.id.tv_require);
		signText = (TextView) headerView.findViewById(R.id.tv_sign);
		tagLayout = (LinearLayout) headerView.findViewById(R.id.ll_tag);
		tagPanel = (LinearLayout) headerView.findViewById(R.id.ll_tag_panel);
		requireLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_require);
		friendTagLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_friend_tag);
		sexPanel = (LinearLayout) headerView.findViewById(R.id.ll_sex_panel);
		receiveGiftPanel = (LinearLayout) headerView.findViewById(R.id.ll_receive_gift_panel);
		ageText = (TextView) headerView.findViewById(R.id.tv_age);
		svipDesText = (TextView) headerView.findViewById(R.id.tv_svip_des);
		friendTagText = (TextView) headerView.findViewById(R.id.tv_friend_tag);
		userInfoText = (TextView) headerView.findViewById(R.id.tv_userinfor);
		voiceIcon = (ImageView) headerView.findViewById(R.id.iv_show_voice);
		voiceLayout = (LinearLayout) headerView.findViewById(R.id.ll_show_voice);
		voiceLengthText = (TextView) headerView.findViewById(R.id.tv_show_voice_length);
		headAvatarLayout = (FrameLayout) headerView.findViewById(R.id.fl_user_info_head_avatar);
		giftLayout1 = (FrameLayout) headerView.findViewById(R.id.fl_receive_gift1);
		giftLayout2 = (FrameLayout) headerView.findViewById(R.id.fl_receive_gift2);
		giftLayout3 = (FrameLayout) headerView.findViewById(R.id.fl_receive_gift3);
		giftLayout4 = (FrameLayout) headerView.findViewById(R.id.fl_receive_gift4);
		giftIcon1 = (ImageView) headerView.findViewById(R.id.iv_receive_gift1);
		giftIcon2 = (ImageView) headerView.findViewById(R.id.iv_receive_gift2);
		giftIcon3 = (ImageView) headerView.findViewById(R.id.iv_receive_gift3);
		giftIcon4 = (ImageView) headerView.findViewById(R.id.iv_receive_gift4);
		giftCountText = (TextView) headerView.findViewById(R.id.tv_receive_gift_count);
		giftCount1Text = (TextView) headerView.findViewById(R.id.tv_receive_gift1_count);
		giftCount2Text = (TextView) headerView.findViewById(R.id.tv_receive_gift2_count);
		giftCount3Text = (TextView) headerView.findViewById(R.id.tv_receive_gift3_count);
		giftCount4Text = (TextView) headerView.findViewById(R.id.tv_receive_gift4_count);
		cerVideoIcon = (ImageView) headerView.findViewById(R.id.iv_cer_video);
		
		moreIcon = (ImageView) findViewById(R.id.iv_userinfo_more);
		userOperationLayout = (LinearLayout) findViewById(R.id.ll_user_operation);
		backButton = (ImageView) findViewById(R.id.top_back);
		startTalkLayout = (FrameLayout) findViewById(R.id.fl_start_talk);
		forbidTalkIcon = (ImageView) findViewById(R.id.iv_forbid_talk);
		inviteMeetButton = (TextView) findViewById(R.id.tv_invite_meet);
		giftIcon = (ImageView) findViewById(R.id.iv_send_gift);
		shareIcon = (ImageView) findViewById(R.id.iv_share);

		// picture pager
		picPanel = (RelativeLayout) headerView.findViewById(R.id.rl_pic_panel);
		// Makes the photo panel square: its height is set to the screen width, so a 1080px-wide
		// screen gives a 1080px-high panel. The cast assumes the panel's parent is a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) picPanel
				.getLayoutParams();
		layoutParams.height = CommonUtils.getScreenWidth(this);
		picPanel.setLayoutParams(layoutParams);
		
		picPager = (HackyViewPager) headerView.findViewById(R.id.pic_pager);
		picIndicator = (CirclePageIndicator) headerView
				.findViewById(R.id.pic_indicator);


		// topic list
		listView = (XListViewByAutoLoadAndImgScale) this.findViewById(R.id.lv_dynamic);
		// Pull-to-load and pull-to-refresh start disabled. MessageHandler turns load-more on after
		// the first successful page and off when a page returns 0.
		listView.setXListViewListener(UserInfoCActivity.this);// 设置加载更多接口监听器
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		topicAdapter = new TopicListAdapter(mContext, topicList, false);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(topicAdapter);
		
		if(myUserId == 1){// MID为1时不显示送礼物按钮
			giftIcon.setVisibility(View.GONE);
		}else {
			giftIcon.setVisibility(View.VISIBLE);
		}
	}

	// Every listener reads userInfo at click time rather than at registration, so each tap uses
	// the latest loaded profile.
	private void initListeners() {

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Builds a BACK key-down event with repeat count 0 and routes it through
				// onKeyDown, which finishes the activity.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		moreIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// isFriend is true only when getIsInContact() returns 2, and is handed to the
				// popup together with the menu click listener.
				boolean isFriend = (userInfo.getIsInContact() == 2);
				morePopup = new MoreMenuPopup(mContext,isFriend,new OnClickListener() {
					
					@Override
					public void onClick(View menuView) {
						if(morePopup != null){
							morePopup.dismiss();
						}
						switch (menuView.getId()) {
						case R.id.ll_delete_friends:
							showDeleteFriendDialog();
							break;
						case R.id.ll_report:
							Intent reportIntent = new Intent(mContext,ReportUserCActivity.class);
							reportIntent.putExtra("PersonID", personId);
							startActivity(reportIntent);
							break;
						case R.id.ll_share:
							// The share menu entry reuses shareIcon's click handler, so both paths
							// send the same share intent.
							shareIcon.performClick();
							break;

						default:
							break;
						}
					}
				});
				// The popup is anchored to the bottom centre of the window holding the tapped
				// view.
				morePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});

		startTalkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Compares mUserId from the base activity with personId; the same check guards the
				// invite button.
				if (mUserId == personId) {//如果是自己，则取消接收方发起操作
					CommonUtils.showToast(mContext, R.string.can_not_talk_myself);
					return;
				}
				
				// Checks run in order: own profile, then a non-empty chat description (shown in a
				// dialog instead of opening chat), then the chat connection, and only then the
				// chat is opened.
				if(!TextUtils.isEmpty(userInfo.getChatDes())){
					showChatDescDialog();
					return;
				}
				
				// While the chat client is disconnected, tapping offers a reconnect dialog and
				// opens no chat.
				if (!EMChatManager.getInstance().isConnected()) {
					showReconnectDialog();
					return;
				}
				
				// Reached from a chat screen, so going back returns to that chat rather than
				// stacking a second one.
				if (fromCvs) {
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK);
					onKeyDown(KeyEvent.KEYCODE_BACK, event);
				} else {
					// Finishes the running chat screen, if any, before starting a new one for
					// personId.
					if (ChatCActivity.instance != null) {
						ChatCActivity.instance.finish();
					}
					
					//单聊对象
					Intent chatIntent = new Intent(mContext,
							ChatCActivity.class);
					// The id is passed as a string built by concatenation, e.g. 42 becomes "42".
					chatIntent.putExtra("userId", "" + personId);
					chatIntent.putExtra("Face", userInfo.getFace());
					chatIntent.putExtra("NickName", userInfo.getNick());
					startActivity(chatIntent);
				}

			}
		});

		friendTagLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The friend-tag URL opens only when the tag title is non-empty; the URL itself is
				// not checked.
				if (!TextUtils.isEmpty(userInfo.getFriendTagTitle())) {
					Intent intent = new Intent(mContext,
							WebViewCActivity.class);
					intent.putExtra("Url", userInfo.getFriendTagUrl());
					startActivity(intent);
				}
			}
		});

		inviteMeetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Tapping on one's own profile does nothing.
				if (mUserId == personId) {
					return;
				}

				if (userInfo.getIsInContact() == 2) {// 已经是好友

					// For a friend, if a chat screen exists this screen simply finishes. Otherwise
					// a chat opens with userInfo.getUsername() as the id, unlike start-talk, which
					// uses personId.
					if (ChatCActivity.instance != null) {
						UserInfoCActivity.this.finish();
					} else {
						Intent chatIntent = new Intent(mContext,
								ChatCActivity.class);
						chatIntent.putExtra("userId", userInfo.getUsername());
						chatIntent.putExtra("NickName", userInfo.getNick());
						chatIntent.putExtra("Face", userInfo.getFace());
						startActivity(chatIntent);
					}

				} else {// 不是好友时
					// For a non-friend the branch follows getType(): 1 shows the certify dialog, 2
					// the VIP dialog, 3 the remark dialog, and any other value applies at once
					// with an empty remark.
					if (userInfo.getType() == 1 ) {
						// 去认证
						showCertifyDialog();
					} else if(userInfo.getType() == 2){
						showVipDialog();
					} 
					else if (userInfo.getType() == 3) {
						//弹出申请见面输入框
						showRemarkDialog();
					} else {
						remark = "";
						new ApplyContactTask().execute();
					}

				}
			}
		});
		
		nicknameLayout.setOnClickListener(new OnClickListener() {//查看昵称
			
			@Override
			public void onClick(View v) {
				// Shows the nickname in a dialog, formatted by AccountUtil the same way as the
				// header.
				showMessageDialog(userInfo.getNick());
			}
		});
		
		giftIcon.setOnClickListener(new OnClickListener() {//发送礼物
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GiftCActivty.class);
				intent.putExtra("PersonID", personId);
				// Opens the gift screen with request code 133. onActivityResult has no branch for
				// 133, so returning from it changes nothing here.
				startActivityForResult(intent, 133);
			}
		});
		
		shareIcon.setOnClickListener(new OnClickListener() {//分享
			
			@Override
			public void onClick(View view) {
				// The shared text is the share description and share URL joined by a space,
				// offered through a system chooser with FLAG_ACTIVITY_NEW_TASK set.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.share));
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						userInfo.getShareDes() + " " + userInfo.getShareUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
			}
		});
		
		headAvatarLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only profiles with a video file react. CheckVideoTask asks the server first and
				// either plays the video or shows the open-VIP dialog.
				if (!TextUtils.isEmpty(userInfo.getVideoFile())) {
					new CheckVideoTask().execute();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		/* 复制说说 */
		case 132:
			// Copies the summary of the topic at the "position" extra when resultCode is 1 and
			// data is present; position defaults to -1 when the extra is missing.
			if (resultCode == 1 && data != null) {
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				int position = data.getIntExtra("position", -1);
				if (position < topicAdapter.getCount()) {
					clipboard.setText(((TopicCListInfo) topicAdapter
							.getItem(position)).getSummary());
				}
			}
			break;
		case 185:
			// 185 is the request code used when VIPTypeCActivity is opened. A RESULT_OK reloads
			// the profile, so buttons and dialogs reflect the new member state.
			if(resultCode == RESULT_OK){
				new LoadUserInfoTask().execute();
			}
			break;
		case 118:/*从话题详情界面返回，删除或喜欢话题*/
			if (resultCode == RESULT_OK && data != null) {
				int rescode = data.getIntExtra("Rescode", 0);
				if(rescode == 1){//由于删除导致的返回
					if (clickedPosition != -1
							&& clickedPosition < topicAdapter.getCount()) {
						topicAdapter.removeItem(clickedPosition);
					}
				}else if(rescode == 2){//由于喜欢导致的返回
					
					if (clickedPosition != -1
							&& clickedPosition < topicAdapter.getCount()) {
						// Adjusts the like count by the returned flag and stores the flag. With a
						// count of 10, Isliked 1 gives 11 and Isliked 0 gives 9; any other value
						// stores the flag but leaves the count unchanged.
						int likeCount = topicAdapter.getItems().get(clickedPosition)
								.getCollectCount();
						int isLike = data.getIntExtra("Isliked", 0);
						if (isLike == 1) {
							likeCount++;
						} else if(isLike == 0){
							likeCount--;
						}
						topicAdapter.getItems().get(clickedPosition)
								.setTopicIsCollect(isLike);
						topicAdapter.getItems().get(clickedPosition)
								.setCollectCount(likeCount);
						// Edits are made in place on the adapter's list, so notifyDataSetChanged
						// is needed to redraw the row.
						topicAdapter.notifyDataSetChanged();
					}
				}
			
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 对描述信息处理并弹出泡泡
	 * 
	 * @param message
	 */
	private void showMessageDialog(String message) {

		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		TextView infoText = new TextView(mContext);
		// This TextView is only passed to formatNickName with a 16dip size; it is never added to
		// the dialog.
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// formatNickName receives the throwaway TextView above together with the raw message, and
		// its result becomes the dialog message.
		builder.setMessage(AccountUtil.formatNickName(mContext,
				infoText, message));
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog dlg = builder.create();
		dlg.show();

	}
	
	private void showReconnectDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_chat_reconnect)
				.setTitle(R.string.tip);

		// Add the buttons
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Yes dismisses the dialog, then asks MainTabCActivity's instance to log
						// in to chat again with the flag true and this context.
						MainTabCActivity.getInstance().loginChat(true,mContext);
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showChatDescDialog(){
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		// Shows the same server text whose presence blocked start-talk and made forbidTalkIcon
		// visible.
		builder.setMessage(userInfo.getChatDes()).setTitle(R.string.tip);
		
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// shutdown lets a LoadTopicsTask already running finish but accepts no new tasks.
		executor.shutdown();
		// Stops the shared voice player when a clip is playing, since the profile's voice layout
		// may have started one through VoicePlayClickListener.
		if (VoicePlayClickListener.isPlaying) {
			if (VoicePlayClickListener.currentPlayer != null) {
				VoicePlayClickListener.currentPlayer.stopPlay();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first BACK press (repeat count 0) finishes the screen; auto-repeat events and
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before submitting; MessageHandler steps it back if the fetch fails.
		pageIndex++;
		executor.submit(new LoadTopicsTask());
	}
	
	/**
	 * 弹出开通会员对话框
	 */
	private void showVipDialog() {
		// The dialog uses a translucent style and cannot be cancelled by back or outside taps, so
		// only the close icon or one of its buttons dismisses it. Title, notice and button labels
		// come from userInfo.
		final Builder vipBuilder = new AlertDialog.Builder(mContext,
				R.style.dialog_translucent);
		LayoutInflater factory = LayoutInflater.from(mContext);
		View vipDlgView = factory.inflate(
				R.layout.view_c_open_vip_dlg, null);
		vipBuilder.setView(vipDlgView);
		vipBuilder.setCancelable(false);
		final Dialog vipDialog = vipBuilder.create();
		
		TextView titleText = (TextView) vipDlgView
				.findViewById(R.id.tv_title);
		TextView hintText = (TextView) vipDlgView
				.findViewById(R.id.tv_content);
		TextView leftText = (TextView) vipDlgView
				.findViewById(R.id.tv_confirm1);
		TextView rightText = (TextView) vipDlgView
				.findViewById(R.id.tv_confirm2);
		
		ImageView closeIcon = (ImageView) vipDlgView.findViewById(R.id.iv_close);
		
		LinearLayout vipPanel = (LinearLayout)vipDlgView.findViewById(R.id.ll_vip_panel);
		// The panel is three quarters of the screen width, e.g. 1080px gives 810px.
		vipPanel.getLayoutParams().width = CommonUtils.getScreenWidth(mContext) * 3 / 4;
		
		titleText.setText(userInfo.getTitle());
		hintText.setText(userInfo.getNotice());
		
		leftText.setText(userInfo.getDButton());
		if (!TextUtils.isEmpty(userInfo.getDButton1())) {//显示送礼物按钮
			rightText.setText(userInfo.getDButton1());
			rightText.setVisibility(View.VISIBLE);
		}
		
		// The left button opens the VIP screen with request code 185, whose RESULT_OK reloads the
		// profile in onActivityResult.
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
				//开通会员
				Intent memberIntent = new Intent(mContext,VIPTypeCActivity.class);
				startActivityForResult(memberIntent, 185);
			}
		});
		
		// The right button is made visible only when DButton1 is non-empty; it closes the dialog
		// and reuses giftIcon's handler to open the gift screen.
		rightText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
				//送礼物
				giftIcon.performClick();
			}
		});
		
		closeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
			}
		});
		
		vipDialog.show();
	}
	
	private void showRemarkDialog() {
		// Builds the invite dialog: the text field is prefilled with the notice, the cursor is
		// placed at the end, and the soft keyboard is requested.
		final Builder remarkBuilder = CommonUtils.createDialogBuilder(mContext);
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View remarkDlgView = factory.inflate(
				R.layout.view_c_dlg_content_panel, null);
		remarkBuilder.setView(remarkDlgView);
		final Dialog remarkDialog = remarkBuilder.create();
		TextView titleText = (TextView) remarkDlgView
				.findViewById(R.id.tv_title);
		EditText contentEdit = (EditText) remarkDlgView
				.findViewById(R.id.et_content);
		titleText.setText(userInfo.getTitle());
		contentEdit.setText(userInfo.getNotice());
		contentEdit.setSelection(contentEdit.length());
		contentEdit.setVisibility(View.VISIBLE);
		//设置输入框弹出
		CommonUtils.showSoftInput(contentEdit);
		
		Button confButton = (Button) remarkDlgView
				.findViewById(R.id.btn_confirm);
		Button cancelButton = (Button) remarkDlgView
				.findViewById(R.id.btn_cancel);
		
		/**接口返回按钮颜色*/
		if (!TextUtils.isEmpty(userInfo.getButtonColor3())) {
			// The cast requires the button backgrounds in this layout to be GradientDrawable
			// shapes; the server colour replaces the fill only when it is supplied.
			GradientDrawable bgDrawable = (GradientDrawable) confButton.getBackground();
			bgDrawable.setColor(CommonUtils.parseColor(userInfo.getButtonColor3()));
		}
		if (!TextUtils.isEmpty(userInfo.getButtonColor4())) {
			GradientDrawable bgDrawable2 = (GradientDrawable) cancelButton.getBackground();
			bgDrawable2.setColor(CommonUtils.parseColor(userInfo.getButtonColor4()));
		}
		
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remarkDialog.dismiss();
			}
		});
		confButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remarkDialog.dismiss();
				/*邀请见面 */
				remark = ((EditText) remarkDlgView
						.findViewById(R.id.et_content)).getText()
						.toString();
				remark = AccountUtil.encodeText(mContext, remark);
				new ApplyContactTask().execute();
			}
		});
		remarkDialog.show();
	}
	
	/**
	 * 弹出认证提示框
	 */
	private void showCertifyDialog() {

		// The dialog text comes from the profile's notice. The positive button is labelled cancel
		// and only closes; the negative one opens EditMyInfoCActivity.
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(userInfo.getNotice()).setTitle(R.string.tip);
		
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.go_certificate,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(mContext,EditMyInfoCActivity.class));
					}
				});

		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	private void showDeleteFriendDialog(){
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_friend)
				.setTitle(R.string.delete);

		// Add the buttons
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Confirm runs DeleteFriendTask, which on success reloads the profile and
						// closes any open chat screen.
						new DeleteFriendTask().execute();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 获取标签Item
	 */
	private View createTagView(UserTagCInfo info) {
		
		// Inflates one tag chip: the text is the tag name and the background fill is the parsed
		// colour, which requires the chip background to be a GradientDrawable.
		View userTagView = LayoutInflater.from(mContext).inflate(R.layout.view_c_user_tag, null);
		
		TextView tagText = (TextView) userTagView.findViewById(R.id.tv_user_tag);
		tagText.setText(info.getName());
		GradientDrawable drawable = (GradientDrawable) tagText.getBackground();
		drawable.setColor(CommonUtils.parseColor(info.getColor()));
		
		return userTagView;
	}
	
	// msg.what carries topicListRequest.resultCode. A positive code enables load-more and either
	// replaces rows (page 0) or appends them. A code of 0 disables load-more. Any non-positive
	// code stops both spinners and steps pageIndex back, e.g. from 3 to 2. Then -999 shows the
	// connection-error toast and other codes show the server message when it is non-empty.
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 隐藏等待对话框
			try {
				// Every topic result tries to dismiss the loading dialog; any exception is printed
				// and ignored so the list update below still runs.
				CommonUtils.dismissDialog(progressDialog, UserInfoCActivity.this);

			} catch (Exception exception) {
				exception.printStackTrace();
			}

			if (msg.what > 0) {
				
				listView.setPullLoadEnable(true);
				if (pageIndex == 0) {// 说明是刷新OK
					topicAdapter.setData(topicList);
					listView.stopRefresh();
				} else {
					topicAdapter.addData(topicList);
					listView.stopLoadMore();
				}
			} else {
				if (msg.what == 0) {
					listView.setPullLoadEnable(false);
				}

				listView.stopRefresh();
				listView.stopLoadMore();

				if (msg.what == -999) {
					if (pageIndex > 0) {
						pageIndex--;
					}
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else {
					if (pageIndex > 0) {
						pageIndex--;
					}
					if (!"".equals(topicListRequest.resultDes)) {
						CommonUtils.showToast(mContext,
								topicListRequest.resultDes);
					}
				}
			}

		}
	}

	/**
	 * 装载话题线程
	 */
	class LoadTopicsTask implements Runnable {

		@Override
		public void run() {

			// Runs on a pool thread and reads pageIndex when it starts. It must assign
			// topicListRequest and topicList before sendMessage, because the handler reads those
			// fields on the UI thread.
			topicListRequest = ServerApi.getTopicListPerson(mUserId,
					personId, pageIndex, 0);

			topicList = topicListRequest.getListInfo();
			Message msg = handler.obtainMessage();
			msg.what = topicListRequest.resultCode;
			handler.sendMessage(msg);
		}
	}
	
	// Asks the server whether the certification video may be played. A positive code opens
	// VideoPlayCActivity with the video path; -999 does nothing; any other non-positive code shows
	// the open-VIP dialog built from dialogInfoRequest.
	private class CheckVideoTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {

			// 检查是否可以查看认证视频
			dialogInfoRequest = ServerApi.setPlay(mUserId, personId,
					myUserId, userInfo.getTopicID());

			return dialogInfoRequest.resultCode;

		}

		@Override
		protected void onPostExecute(Integer result) {

			// 判断是否满足条件
			if (result > 0) {
				Intent videoIntent = new Intent(mContext, VideoPlayCActivity.class);
				videoIntent.putExtra("Video_path", userInfo.getVideoFile());
				mContext.startActivity(videoIntent);
			} else {
				if (result != -999) {
					showOpenVipDialog();
				}
			}
		}
		
	}
	
	// Removes the contact on the server. Success reloads the profile so the contact state and
	// buttons refresh, and finishes any open chat screen; failure is silent.
	private class DeleteFriendTask extends AsyncTask<String, Void, Integer>{
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params) {

			deleteRequest = ServerApi.deleteUser(mUserId,personId);

			return deleteRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result > 0) {
				new LoadUserInfoTask().execute();
				//结束聊天界面
				if (ChatCActivity.instance != null) {
					ChatCActivity.instance.finish();
				}
			} 
		}
	}
	
	// Fetches the profile off the main thread and replaces the userInfo field there. On success
	// onPostExecute fills every header view; on failure it finishes the screen. A reload triggered
	// after a VIP purchase or friend delete therefore closes the page if it fails.
	private class LoadUserInfoTask extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {

			userInfoRequest = ServerApi.getUserInfo(mUserId, ""
					+ personId, myUserId);
			userInfo = userInfoRequest.getInfo();

			return userInfoRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 隐藏等待对话框
			try {
				CommonUtils.dismissDialog(progressDialog, UserInfoCActivity.this);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			// Any non-empty server message is toasted whether or not the load succeeded.
			if (!"".equals(userInfoRequest.resultDes)) {
				CommonUtils.showToast(mContext, userInfoRequest.resultDes);
			}

			if (result > 0) {// 获取成功

				// Glide is skipped while the activity is finishing; the same guard appears before
				// each gift image load.
				if (!isFinishing()) {
					Glide.with(mContext)
							.load(userInfo.getFace())
							.asBitmap().approximate()
							.dontAnimate()
							.placeholder(R.drawable.user_c_face)
							.into(avatarImage);
				}

				if (userInfo.getUserVip() > 0) { // 是会员时的处理
					memberIcon.setVisibility(View.VISIBLE);
					nicknameText.setTextColor(mContext.getResources()
							.getColor(R.color.text_member_color));
				} else {
					nicknameText
							.setTextColor(mContext.getResources().getColor(
									R.color.main_text_color));
					memberIcon.setVisibility(View.GONE);
				}
				
				//显示SVIP介绍
				if (!TextUtils.isEmpty(userInfo.getUserSVipDes())) {
					svipDesText.setText(userInfo.getUserSVipDes());
					svipDesText.setVisibility(View.VISIBLE);
				} else {
					svipDesText.setVisibility(View.GONE);
				}
				
				// 标签展示
				if (!TextUtils.isEmpty(userInfo.getTag())) {
					tagLayout.setVisibility(View.VISIBLE);
					// Tags and colours are comma-separated and paired by index, and tags with no
					// matching colour are skipped. For "a,b,c" with "#f00,#0f0", two chips are
					// added. Old chips are removed first so a reload does not duplicate them.
					String[] tags = userInfo.getTag().split(",");
					String[] colors = userInfo.getTagColor().split(",");
					
					if(tags.length > 0){
						tagPanel.removeAllViews();
						for (int i = 0; i < tags.length; i++) {
							if(i < colors.length){
								tagPanel.addView(createTagView(new UserTagCInfo(tags[i], colors[i])));
							}
						}
					}
					
				}else {
					tagLayout.setVisibility(View.GONE);
				}
				
				// 禁止聊天图标展示与否
				if(!TextUtils.isEmpty(userInfo.getChatDes())){
					forbidTalkIcon.setVisibility(View.VISIBLE);
				}else {
					forbidTalkIcon.setVisibility(View.GONE);
				}

				/**管理员展示个人的UserID*/
				if (userInfo.getIsAdmin() == 1) {
					// The admin listener is attached only when getIsAdmin() is 1; it opens
					// AdminCActivity for this user with Show_type 0 and request code 134.
					userIdLayout.setOnClickListener(new OnClickListener() {
				
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									AdminCActivity.class);
							intent.putExtra("PersonID", userInfo.getUserID());
							intent.putExtra("Show_type", 0);
							startActivityForResult(intent, 134);
						}
					});
				}
		
				// Each successful load writes the fetched profile to the local user cache.
				new UserCacheDao(mContext).saveUser(userInfo);
				nicknameText.setText(AccountUtil.formatNickName(mContext,
						nicknameText, userInfo.getNick()));
				distanceText.setText(userInfo.getDistance());
				userInfoText.setText(userInfo.getUserInfor());
				
				if(TextUtils.isEmpty(userInfo.getSign())){
					signText.setVisibility(View.GONE);
				}else {
					signText.setVisibility(View.VISIBLE);
					signText.setText(AccountUtil.formatNickName(mContext,
							requireText, userInfo.getSign()));
				}

				if (TextUtils.isEmpty(userInfo.getLover())) {
					requireLayout.setVisibility(View.GONE);
				} else {
					requireLayout.setVisibility(View.VISIBLE);
					requireText.setText(userInfo.getLover());
				}

				userIdText.setText("" + userInfo.getUserID());

				if (userInfo.getAge() != 0) {
					ageText.setText(""+userInfo.getAge());
					ageText.setVisibility(View.VISIBLE);
				} else {
					ageText.setVisibility(View.GONE);
				}

				if (userInfo.getSex() == 2) {//女
					sexIcon.setImageResource(R.drawable.ico_c_girl);
					sexPanel.setBackgroundResource(R.drawable.sex_girl_bg_c_shape);
					sexPanel.setVisibility(View.VISIBLE);
				} else if(userInfo.getSex() == 1){//男
					sexIcon.setImageResource(R.drawable.ico_c_boy);
					sexPanel.setBackgroundResource(R.drawable.sex_boy_bg_c_shape);
					sexPanel.setVisibility(View.VISIBLE);
				}else {//未设置性别
					sexPanel.setVisibility(View.GONE);
				}
				
				if (userInfo.getVID() == 1 ) {//v 头像认证
					vCertificateIcon.setVisibility(View.VISIBLE);
				} else {
					vCertificateIcon.setVisibility(View.GONE);
				}

				// The operation bar is hidden on one's own profile (non-zero mUserId equal to
				// personId) and also whenever the server gives no button text.
				if (mUserId != 0 && mUserId == personId) {
					userOperationLayout.setVisibility(View.GONE);
				} else {
					
					if(!TextUtils.isEmpty(userInfo.getButton())){
						userOperationLayout.setVisibility(View.VISIBLE);
					}else {
						userOperationLayout.setVisibility(View.GONE);
					}
				}

				// A contact state of 1 shows a disabled button with Button1 text and ButtonColor1
				// fill; any other state shows an enabled button with Button and ButtonColor.
				// ApplyContactTask applies the same disabled look on success.
				if (userInfo.getIsInContact() == 1) {//已经申请见面
					inviteMeetButton.setEnabled(false);
					GradientDrawable bgDrawable = (GradientDrawable) inviteMeetButton.getBackground();
					bgDrawable.setColor(CommonUtils.parseColor(userInfo.getButtonColor1()));
					inviteMeetButton.setText(userInfo.getButton1());
				} else {//未申请见面
					GradientDrawable bgDrawable = (GradientDrawable) inviteMeetButton.getBackground();
					bgDrawable.setColor(CommonUtils.parseColor(userInfo.getButtonColor()));
					inviteMeetButton.setEnabled(true);
					inviteMeetButton.setText(userInfo.getButton());
				}

				// Set the images
				picAdapter = new FacePagerAdapter(userInfo.getFaces(),mContext);
				picPager.setAdapter(picAdapter);
				picIndicator.setViewPager(picPager);

				// Page dots appear only for more than one photo; a single photo hides them.
				if (userInfo.getFaces().length > 1) {
					picIndicator.setVisibility(View.VISIBLE);
				} else {
					picIndicator.setVisibility(View.GONE);
				}

				// 语音文件展示
				if (!TextUtils.isEmpty(userInfo.getUserAudioFile())) {
					voiceLayout.setVisibility(View.VISIBLE);
					// A VoicePlayClickListener instance handles playback as the click listener; onDestroy stops
					// any voice still playing.
					voiceLayout.setOnClickListener(new VoicePlayClickListener(userInfo.getUserAudioFile(),voiceIcon,new TextView(mContext),userInfo.getUserAudioSec(),(Activity)mContext));
					// The length is shown in seconds followed by a double quote, e.g. 12 becomes
					// 12".
					voiceLengthText.setText(userInfo.getUserAudioSec()+"\"");
				}
				
				if (userInfo.getGiftCount() > 0) {
					receiveGiftPanel.setVisibility(View.VISIBLE);
					giftCountText.setText(""+userInfo.getGiftCount());
				}else {
					receiveGiftPanel.setVisibility(View.GONE);
				}
				
				// All four slots are reset before the checks below, so a reload with fewer gifts
				// hides the extra slots. INVISIBLE rather than GONE keeps their space in the row.
				giftLayout1.setVisibility(View.INVISIBLE);
				giftLayout2.setVisibility(View.INVISIBLE);
				giftLayout3.setVisibility(View.INVISIBLE);
				giftLayout4.setVisibility(View.INVISIBLE);
				List<GiftCInfo> giftList = userInfo.getGiftInfos();
				// Each check is independent. With 2 gifts, slots 1 and 2 show their picture and
				// count, and slots 3 and 4 stay invisible.
				if (giftList.size() > 0) {
					giftLayout1.setVisibility(View.VISIBLE);
					if (!isFinishing()) {
						Glide.with(mContext).load(giftList.get(0).getPic()).dontAnimate().dontTransform().placeholder(R.color.white)
						.into(giftIcon1);
					}
					giftCount1Text.setText(""+giftList.get(0).getNum());
				}
				if (giftList.size() > 1) {
					giftLayout2.setVisibility(View.VISIBLE);
					if (!isFinishing()) {
						Glide.with(mContext).load(giftList.get(1).getPic()).dontAnimate().dontTransform().placeholder(R.color.white)
						.into(giftIcon2);
					}
					giftCount2Text.setText(""+giftList.get(1).getNum());
				}
				if (giftList.size() > 2) {
					giftLayout3.setVisibility(View.VISIBLE);
					if (!isFinishing()) {
						Glide.with(mContext).load(giftList.get(2).getPic()).dontAnimate().dontTransform().placeholder(R.color.white)
						.into(giftIcon3);
					}
					giftCount3Text.setText(""+giftList.get(2).getNum());
				}
				if (giftList.size() > 3) {
					giftLayout4.setVisibility(View.VISIBLE);
					if (!isFinishing()) {
						Glide.with(mContext).load(giftList.get(3).getPic()).dontAnimate().dontTransform().placeholder(R.color.white)
						.into(giftIcon4);
					}
					giftCount4Text.setText(""+giftList.get(3).getNum());
				}
				// 是否有认证视频
				if (!TextUtils.isEmpty(userInfo.getVideoFile())) {
					cerVideoIcon.setVisibility(View.VISIBLE);
				} else {
					cerVideoIcon.setVisibility(View.GONE);
				}
			} else {

				if (result == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				}
				UserInfoCActivity.this.finish();
			}
		}
	}

	/**
	 * 申请联系人
	 */
	private class ApplyContactTask extends
			AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Disabling the button before the request stops repeated taps from sending a second
			// apply while one is in flight.
			inviteMeetButton.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(String... params) {

			remarkRequest = ServerApi.userDone(mUserId,
					personId, myUserId, remark);

			return remarkRequest.resultCode;

		}

		@Override
		protected void onPostExecute(Integer result) {

			// 判断是否成功录入
			if (result > 0) {
				inviteMeetButton.setEnabled(false);
				GradientDrawable bgDrawable = (GradientDrawable) inviteMeetButton.getBackground();
				bgDrawable.setColor(CommonUtils.parseColor(userInfo.getButtonColor1()));
				inviteMeetButton.setText(userInfo.getButton1());
			} else {
				inviteMeetButton.setEnabled(true);
				if (result != -999 && !TextUtils.isEmpty(remarkRequest.resultDes)) {
					CommonUtils.showToast(mContext,
							remarkRequest.resultDes);
				}
			}
		}
	}


	// Replaced on each successful profile load and set on picPager.
	private FacePagerAdapter picAdapter;
	
	// Builds the same dialog layout as showVipDialog, but the text comes from the
	// dialogInfoRequest filled by CheckVideoTask. It must therefore run only after that task has
	// finished, and it sets no second button. The left button opens VIPTypeCActivity with 185 so a
	// purchase reloads the profile.
	private void showOpenVipDialog(){
		
		DialogCContentInfo dialogInfo = dialogInfoRequest.getInfo();
		final Builder vipBuilder = new AlertDialog.Builder(mContext,
				R.style.dialog_translucent);
		LayoutInflater factory = LayoutInflater.from(mContext);
		View vipDlgView = factory.inflate(
				R.layout.view_c_open_vip_dlg, null);
		vipBuilder.setView(vipDlgView);
		vipBuilder.setCancelable(false);
		final Dialog vipDialog = vipBuilder.create();
		
		TextView titleText = (TextView) vipDlgView
				.findViewById(R.id.tv_title);
		TextView hintText = (TextView) vipDlgView
				.findViewById(R.id.tv_content);
		TextView leftText = (TextView) vipDlgView
				.findViewById(R.id.tv_confirm1);
		ImageView closeIcon = (ImageView) vipDlgView.findViewById(R.id.iv_close);
		
		LinearLayout vipPanel = (LinearLayout)vipDlgView.findViewById(R.id.ll_vip_panel);
		vipPanel.getLayoutParams().width = CommonUtils.getScreenWidth(mContext) * 3 / 4;
		
		titleText.setText(dialogInfo.getTitle());
		hintText.setText(dialogInfo.getContent());
		leftText.setText(dialogInfo.getButton());
		
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
				//开通会员
				Intent memberIntent = new Intent(mContext,VIPTypeCActivity.class);
				startActivityForResult(memberIntent, 185);
			}
		});
		
		closeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
			}
		});
		
		vipDialog.show();
		
	}
}
