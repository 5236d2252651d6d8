/*
 * Shows one user's topics in a paged XListView. Each load is a TopicListLoader queued on a
 * four-thread pool; it captures the page when created, calls the server, and posts the outcome to
 * ListLoadHandler on the main thread. The handler replaces the list for page 0, appends later
 * pages only while they still match the current page, and steps page back after a failure. Returns
 * from the add-topic screens reload from page 0, while returns from a topic's detail update or
 * remove one row.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.TopicListAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.popup.AddDynamicPopup;
import com.melnovan.chumenla.cview.xlist.XListView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户动态页面
 */
public class UserDynamicCActivity extends BaseCActivity implements XListView.IXListViewListener {
	/**
	 * Up to 4 loads can run at once. Each sends its own response and page to the handler.
	 */
	private static int POOL_SIZE = 4;
	private List<TopicCListInfo> topicList;
	private Handler handler;
	private ExecutorService executor;
	/** * 需要查看动态的用户id */
	private int personId=0;
	private String nickName="";
	/** * 页面列表 */
	private XListView listView;
	/** * 适配器 */
	private TopicListAdapter adapter;
	/** * 返回按钮 */
	private ImageView backButton;
	/** * 标题 */
	private TextView titleView;
	/** * 动态拍摄 */
	private ImageView cameraButton;
	/** * 弹出菜单 */
	private AddDynamicPopup popupMenu;
	
	private Dialog loadingDialog;
	/** * 加载List 页码 */
	private int page = 0;
	/** * 点赞位置 */
	private int selectedPosition = -1;// -1：未打开话题详情
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_user_dynamic);
		executor = Executors.newFixedThreadPool(POOL_SIZE);
		// Created on the main thread, so handleMessage runs there and may touch views while the
		// loaders run on pool threads.
		handler = new ListLoadHandler();
		personId = getIntent().getIntExtra("PersonID", 0);
		nickName = getIntent().getStringExtra("NickName");
		initViews();
		initListeners();
		// The handler dismisses this dialog when the first load reports back, whatever its result.
		loadingDialog=CommonUtils.showLoadingDialog(mContext);
		executor.submit(new TopicListLoader());
	}
	
	@Override
	protected void onDestroy() {
		// shutdown refuses new submissions but lets queued or running loads finish.
		executor.shutdown();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		listView = (XListView) findViewById(R.id.xListView);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.my_dynamic);
		backButton.setVisibility(View.VISIBLE);
		cameraButton = (ImageView) findViewById(R.id.toolbar_iv_right);
		cameraButton.setImageResource(R.drawable.ico_c_camera);
		// When personId differs from mUserId, the camera button keeps the visibility set in the
		// layout.
		if(personId==mUserId){
			cameraButton.setVisibility(View.VISIBLE);
		}
		adapter=new TopicListAdapter(mContext, topicList,false);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Paging stays off until the handler sees a successful load; pull-to-refresh stays off,
		// which matches the empty onRefresh.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}
	/**
	 * 初始化监听事件
	 */
	private void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu = new AddDynamicPopup(mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupMenu!=null){
							popupMenu.dismiss();
						}
						Intent intent = new Intent();
						switch (v.getId()) {
							case R.id.ll_dynamic_pic:
								intent.setClass(mContext,AddDynamicCActivity.class);
								intent.putExtra("Show_type",0);
								// Both choices use request code 117, so a successful post reloads
								// the list.
								startActivityForResult(intent,117);
								break;
							case R.id.ll_dynamic_video:
								intent.setClass(mContext,AddDynamicCVideoActivity.class);
								intent.putExtra("Show_type",0);
								startActivityForResult(intent,117);
								break;
						}
					}
				});
				popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	/**
	 * 处理各页面的回传结果
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent=new Intent();
		switch (requestCode) {
			case 149:
				if (resultCode == RESULT_OK) {
                    /* 取得视频的URI */
					Parcelable uri  = data.getParcelableExtra("uri");
					intent.setClass(mContext, AddDynamicCVideoActivity.class);
					intent.putExtra("Video_Uri", uri);
					// The picked video is passed on under request 117, so its successful return
					// also reloads the list.
					startActivityForResult(intent, 117);
				}
				break;
			case 117:
				if (resultCode == RESULT_OK) {
					// Resetting page to 0 makes the handler replace the whole list instead of
					// appending.
					page = 0;
					executor.submit(new TopicListLoader());
				}
				break;
			case 118:
				if(resultCode == RESULT_OK && data != null){
					int rescode = data.getIntExtra("Rescode", 0);
					if(rescode==1){
						// Rescode 1 removes the row; the bounds check covers a list that shrank
						// after the position was stored.
						if (selectedPosition != -1 && selectedPosition < adapter.getCount())
							adapter.removeItem(selectedPosition);
					}else if (rescode==2){
						if (selectedPosition != -1 && selectedPosition < adapter.getCount())
						{
							// Example: a count of 5 becomes 6 when Isliked is 1, and 4 when it is
							// 0, which is also its default. Other values leave the count unchanged
							// but are still stored as the flag.
							int likeCount=((TopicCListInfo) adapter.getItems().get(selectedPosition)).getCollectCount();
							int isliked=data.getIntExtra("Isliked", 0);
							if (isliked == 1){
								likeCount += 1;
							}else if(isliked == 0){
								likeCount -= 1;
							}
							((TopicCListInfo) adapter.getItems().get(selectedPosition)).setTopicIsCollect(isliked);
							((TopicCListInfo) adapter.getItems().get(selectedPosition)).setCollectCount(likeCount);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 132:
				//长按复制
				if(resultCode == 1 && data != null) {
					//将内容拷贝到系统剪贴板
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
					// This branch expects result code 1 rather than RESULT_OK.
					int copyPos = data.getIntExtra("position", -1);
					if(copyPos < adapter.getCount()) {
						cmb.setText(((TopicCListInfo) adapter.getItem(copyPos)).getSummary());
					}
				}
				break;
		}
	}
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// page is raised before the loader is built, so the loader captures the new value; the
		// handler lowers it again if the load fails.
		page++;
		executor.submit(new TopicListLoader());
	}
	
	@SuppressLint("HandlerLeak")
	class ListLoadHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			CxrRequestInfo<TopicCListInfo> response = (CxrRequestInfo<TopicCListInfo>) msg.obj;
			List<TopicCListInfo> topicList = response.getListInfo();
			try {
				CommonUtils.dismissDialog(loadingDialog, UserDynamicCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// what holds the result code: positive means success, 0 turns off further paging, -999
			// shows a connection error, and other values show resultDes when it is non-empty.
			// Example: a page 3 load failing with -999 sets page back to 2, so the next load-more
			// asks for page 3 again.
			if (msg.what > 0) {
				listView.setPullLoadEnable(true);
				// arg1 carries the page the loader used, not the current field.
				if (msg.arg1 == 0) {
					adapter.setData(topicList);
					listView.stopRefresh();
				} else {
					// A later page asked before a reload to page 0 is no longer wanted.
					if (msg.arg1 == page)
						adapter.addData(topicList);
					listView.stopLoadMore();
				}
			} else {
				if (msg.what == 0) {
					listView.setPullLoadEnable(false);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				if (msg.what == -999) {
					if (page > 0)
						page--;
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else {
					if (page > 0)
						page--;
					if (!"".equals(response.resultDes))
						CommonUtils.showToast(mContext, response.resultDes);
				}
			}
		}
	}
	
	class TopicListLoader implements Runnable {
		/**
		 * The initializer runs when the loader is constructed on the main thread, so it fixes the
		 * page at queue time even if the outer field changes before run.
		 */
		private final int page = UserDynamicCActivity.this.page;

		@Override
		public void run() {
			// Runs on a pool thread with the page taken when it was queued. The handler is told
			// the result code, the page and the response.
			CxrRequestInfo<TopicCListInfo> response = ServerApi.getTopicListPerson(mUserId, personId, page, 0);
			Message msg = handler.obtainMessage(response.resultCode, page, 0, response);
			handler.sendMessage(msg);
		}
	}
}
