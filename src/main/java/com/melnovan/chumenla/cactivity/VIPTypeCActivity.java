/*
 * Shows the membership options fetched from the server and lets the user buy one through Alipay or
 * WeChat Pay. onCreate builds the views, then runs VipListLoader on a thread pool. The loader
 * stores the server result in fields and posts its result code to VipListHandler on the main
 * thread. The handler fills the footer, the balance and the list. Tapping an item stores
 * selectedVip and opens PayPopupWindow, whose choice sets payType and starts PayOrderTask. That
 * task creates the order on the server and hands the returned credentials to the chosen payment
 * helper. Across both steps a positive code means success, -999 a connection error, and other
 * codes show the server's resultDes.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.VipTypeAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.PayCInfo;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.popup.PayPopupWindow;
import com.melnovan.chumenla.pay.alipay.AlipayPay;
import com.melnovan.chumenla.pay.wxpay.WxPay;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VIPTypeCActivity extends BaseCActivity {
	private ListView listView;

	private View footerView;
	private TextView footerTitle;
	private TextView footerContent;
	private TextView footerDeadline;

	private ImageView backButton;
	private TextView toolbarTitle;

	private Dialog loadingDialog;
	protected VipTypeAdapter adapter;
	private List<VIPTypeCInfo> vipTypes;
	private Handler handler;
	private ExecutorService executor;
	private CxrRequestInfo<VIPTypeCInfo> vipTypeResult;
	private CxrRequestInfo<PayCInfo> payResult;
	/**
	 * Sizes the executor built in onCreate; this class submits one loader task to it.
	 */
	private static int threadPoolSize = 4;
	/**
	 * Parsed from resultExtra4 in the handler and passed to each PayPopupWindow; it keeps its
	 * previous value (initially 0) when parsing fails.
	 */
	private int balance = 0;

	private PayPopupWindow payPopup;

	private VIPTypeCInfo selectedVip = new VIPTypeCInfo();
	/**
	 * 0 selects Alipay and 1 WeChat Pay; set by the popup click before PayOrderTask starts and
	 * read in its onPostExecute.
	 */
	private int payType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_c_vip_type);
		initViews();
		initListeners();

		executor = Executors.newFixedThreadPool(threadPoolSize);
		// The handler is assigned before the loader is submitted, because VipListLoader.run posts
		// its message through it.
		handler = new VipListHandler();
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new VipListLoader());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a running loader finish but rejects new tasks.
		executor.shutdown();
	}

	private void initViews() {
		footerView = LayoutInflater.from(mContext).inflate(R.layout.view_c_viptype_footer, null);
		footerTitle = (TextView) footerView.findViewById(R.id.tv_title);
		footerContent = (TextView) footerView.findViewById(R.id.tv_content);
		footerDeadline = (TextView) footerView.findViewById(R.id.tv_deadline);

		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.member_center);

		listView = (ListView) findViewById(R.id.lv_vip_type);
		// The footer is added as not selectable, so it does not act as a clickable list item.
		listView.addFooterView(footerView, null, false);
		// vipTypes is still null at this point; the real list arrives through adapter.setData in
		// VipListHandler.
		adapter = new VipTypeAdapter(mContext, vipTypes);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VIPTypeCActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header view is added, so position indexes the adapter's items directly.
				selectedVip = adapter.getItems().get(position);
				payPopup = new PayPopupWindow(mContext, balance, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is closed first; ids other than the two payment rows only
						// close it.
						if (payPopup != null) {
							payPopup.dismiss();
						}
						switch (v.getId()) {
							case R.id.ll_alipay:
								payType = 0;
								new PayOrderTask().execute();
								break;
							case R.id.ll_wxpay:
								payType = 1;
								new PayOrderTask().execute();
								break;
							default:
								break;
						}
					}
				});
				payPopup.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class VipListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				CommonUtils.dismissDialog(loadingDialog, VIPTypeCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// msg.what carries the server resultCode set by VipListLoader.
			if (msg.what > 0) {
				if (!TextUtils.isEmpty(vipTypeResult.resultExtra)) {
					footerTitle.setVisibility(View.VISIBLE);
					footerTitle.setText(vipTypeResult.resultExtra);
				} else {
					footerTitle.setVisibility(View.GONE);
				}
				footerContent.setText(vipTypeResult.resultExtra2);
				footerDeadline.setText(vipTypeResult.resultExtra3);
				try {
					// On a missing or non-numeric value the exception is only logged and balance
					// is unchanged.
					balance = Integer.parseInt(vipTypeResult.resultExtra4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.setData(vipTypes);
			} else if (msg.what == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!"".equals(vipTypeResult.resultDes)) {
				CommonUtils.showToast(mContext, vipTypeResult.resultDes);
			}
		}
	}

	class VipListLoader implements Runnable {
		@Override
        public void run() {
	        // Runs on a pool thread; the fields it writes are read by the handler after the
	        // message is delivered.
	        vipTypeResult = ServerApi.getVipItems(mUserId);
	        vipTypes = vipTypeResult.getListInfo();
	        Message msg = handler.obtainMessage();
	        msg.what = vipTypeResult.resultCode;
	        handler.sendMessage(msg);
        }
	}

	private class PayOrderTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and orders the item most recently tapped.
			payResult = ServerApi.addVipOrder(mUserId, selectedVip.getVipID());
			return payResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				PayCInfo info = payResult.getInfo();
				String orderId = info.getOrderID();
				String alipayPrivateKey = info.getPrivateKey();
				String alipayPartnerId = info.getPartner();
				String alipaySellerId = info.getSeller();
				String wxAppId = info.getWXPartner();
				String wxKey = info.getWXKey();

				// The WeChat id is saved to the user preferences before either payment path
				// starts.
				mPreferences_userinfo.edit().putString(SettingKeys.WX_ID, info.getWXID()).commit();
				if (payType == 0) {
					AlipayPay alipay = new AlipayPay(VIPTypeCActivity.this, alipayPrivateKey, alipayPartnerId, alipaySellerId, selectedVip.getVipTitle(), orderId, info.getPrice());
					alipay.pay();

					// The success listener is attached to this Alipay instance after pay() has
					// been called.
					alipay.setSuccessListener(new AlipayPay.OnAlipaySuccessListener() {
						@Override
						public void onPaySuccess() {
							VIPTypeCActivity.this.setResult(RESULT_OK);
						}
					});
				} else if (payType == 1) {
					// Stays 0 if the server price cannot be parsed as a number.
					double price = 0;
					try {
						price = Double.parseDouble(info.getPrice());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					WxPay wxPay = new WxPay(VIPTypeCActivity.this, wxAppId, wxKey, selectedVip.getVipTitle(), orderId,
							CommonUtils.toCents(price * 100), true);
					// The listener is set through the WxPay class rather than the instance, and
					// before pay() is called.
					WxPay.setSuccessListener(new WxPay.OnWxPaySuccessListener() {
						@Override
						public void onPaySuccess() {
							CommonUtils.showToast(VIPTypeCActivity.this, getResources().getString(R.string.wx_pay_success));
							VIPTypeCActivity.this.setResult(RESULT_OK);
						}
					});
					wxPay.pay();
				}
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
}
