/*
 * Paged list of the visitors to the current user, shown with NearbyAdapter in a pull-to-refresh
 * list. onRefresh and onLoadMore set pageIndex and start LoadVisitorsTask. The task's result
 * either replaces the list (page 0) or appends to it. A tap opens UserInfoCActivity for that
 * visitor. Load-more stays off until a page succeeds and is turned off again when the server
 * returns code 0.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.NearbyAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.xlist.XListViewByAutoLoad;

/**
 * 谁看过我：访客分页列表
 */
public class SeenMyCActivity extends BaseCActivity implements XListViewByAutoLoad.ListActionListener {

	private XListViewByAutoLoad listView;
	private NearbyAdapter adapter;
	/**
	 * Shared by the callbacks and the task. It names the page last asked for and is stepped back
	 * after a failed load-more.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_seen_my);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.seen_my);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (XListViewByAutoLoad) findViewById(R.id.lv_seen_my);
		listView.setXListViewListener(this);
		// Load-more starts off, so no page beyond 0 can be requested before a page has loaded
		// successfully.
		listView.setPullLoadEnable(false);
		adapter = new NearbyAdapter(mContext, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter positions, so tap 1 opens item 0. A tap
				// that maps to -1 or past the end does nothing.
				position = position - 1;
				if (position >= 0 && position < adapter.getCount()) {
					Intent intent = new Intent(mContext, UserInfoCActivity.class);
					intent.putExtra("PersonID", ((UserCInfo) adapter.getItem(position)).getUserID());
					startActivity(intent);
				}
			}
		});
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		new LoadVisitorsTask().execute();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		new LoadVisitorsTask().execute();
	}

	private class LoadVisitorsTask extends AsyncTask<String, Void, Integer> {

		private CxrRequestInfo<UserCInfo> request;

		@Override
		protected Integer doInBackground(String... params) {
			request = ServerApi.getVisitors(mUserId, pageIndex);
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both indicators are stopped whatever the outcome, since the task does not record
			// which gesture started it.
			listView.stopRefresh();
			listView.stopLoadMore();
			if (result > 0) {
				listView.setPullLoadEnable(true);
				if (pageIndex == 0) {
					adapter.setData(request.getListInfo());
				} else {
					adapter.addData(request.getListInfo());
				}
				return;
			}
			if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
			// Code 0 turns load-more off, and on the first page it also empties the list.
			if (result == 0) {
				listView.setPullLoadEnable(false);
				if (pageIndex == 0) {
					adapter.setData(null);
				}
			}
			// A failed page is given back. If page 3 fails, pageIndex returns to 2 and the next
			// load-more asks for 3 again.
			if (pageIndex > 0) {
				pageIndex--;
			}
		}
	}
}
