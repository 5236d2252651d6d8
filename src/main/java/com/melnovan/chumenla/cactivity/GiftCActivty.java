/*
 * Shows the server's gifts in a grid and sends the checked one, with a note, to the person given
 * by "PersonID". LoadGiftsTask fills GiftAdapter. The send button reads the grid's checked
 * position, looks up that gift in the adapter and passes its id to SendGiftTask. SendGiftTask
 * encodes the note on the UI thread before the request. On success the activity finishes with
 * RESULT_OK.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.GiftCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.util.List;

/**
 * 送礼物：选一个礼物，附言后送给 PersonID
 */
public class GiftCActivty extends BaseCActivity {

	private int personId;
	private GridView giftGrid;
	private GiftAdapter adapter;
	private EditText sayEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_gift);
		// Defaults to 0 when the extra is missing, and that 0 is still sent to the server.
		personId = getIntent().getIntExtra("PersonID", 0);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.send_gift);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sayEdit = (EditText) findViewById(R.id.et_gift_say);
		giftGrid = (GridView) findViewById(R.id.gv_gift);
		adapter = new GiftAdapter(mContext, null);
		giftGrid.setAdapter(adapter);
		findViewById(R.id.btn_send_gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedItemPosition returns -1 when nothing is checked, which leads to the
				// select-gift toast. The upper bound also rejects a position left over from a
				// shorter list.
				int position = giftGrid.getCheckedItemPosition();
				if (position < 0 || position >= adapter.getCount()) {
					CommonUtils.showToast(mContext, R.string.select_gift);
				} else {
					new SendGiftTask().execute(((GiftCInfo) adapter.getItem(position)).getGiftID());
				}
			}
		});
		new LoadGiftsTask().execute();
	}

	private class GiftAdapter extends BaseListAdapter<GiftCInfo> {

		GiftAdapter(Context context, List<GiftCInfo> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses a recycled row when one is given and only inflates a new one otherwise.
				convertView = inflater.inflate(R.layout.griditem_c_gift, null);
			}
			GiftCInfo gift = (GiftCInfo) getItem(position);
			ImageView ivGift = ViewHolder.get(convertView, R.id.iv_gift);
			// A white placeholder fills the cell while the gift picture loads.
			Glide.with(context).load(gift.getPic()).dontAnimate().dontTransform().placeholder(R.color.white).into(ivGift);
			((TextView) ViewHolder.get(convertView, R.id.tv_gift_name)).setText(gift.getName());
			((TextView) ViewHolder.get(convertView, R.id.tv_gift_gold)).setText(gift.getGoldDes());
			return convertView;
		}
	}

	private class LoadGiftsTask extends AsyncTask<String, Void, Integer> {

		private CxrRequestInfo<GiftCInfo> request;

		@Override
		protected Integer doInBackground(String... params) {
			// The response is kept in a field so onPostExecute can read the list and resultDes.
			request = ServerApi.getGiftList(mUserId, personId);
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				adapter.setData(request.getListInfo());
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
		}
	}

	private class SendGiftTask extends AsyncTask<Integer, Void, Integer> {

		private CxrRequestInfo<String> request;
		private String say;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the EditText is read here rather than in
			// doInBackground.
			say = AccountUtil.encodeText(mContext, sayEdit.getText().toString());
		}

		@Override
		protected Integer doInBackground(Integer... giftIds) {
			// giftIds[0] is the single id passed from the send button.
			request = ServerApi.addGiftPerson(mUserId, personId, giftIds[0], say);
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The message is shown before finishing, so the server's text still appears when the
			// send succeeds and the screen closes.
			if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
			// Only a positive code closes the screen; after a failure the user stays here and can
			// try again.
			if (result > 0) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
