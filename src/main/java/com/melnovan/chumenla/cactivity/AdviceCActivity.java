/*
 * Sends a feedback text and an optional contact to the server. The "Type" extra picks the title
 * and hint (0 advice, 1 business cooperation, 2 request to add a car model) and is also sent with
 * the post. A submit click checks the content and stores both texts in fields. AdviceSubmitTask
 * then encodes them with AccountUtil.encodeText, posts them, shows the server's message and closes
 * the screen on success.
 */
package com.melnovan.chumenla.cactivity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 *  意见建议
 * 
 */
public class AdviceCActivity extends BaseCActivity {

	private TextView titleView;
	private ImageView backButton;
	private Button submitButton;
	private EditText contentEditText;
	private EditText contactEditText;

	private CxrRequestInfo<String> submitRequest;

	private String contentText = "";
	private String contactText = "";
	/**
	 * Read once in onCreate with a default of 0 and sent unchanged with the post.
	 */
	private int adviceType;	// 1为商务合作，2为提醒车型添加
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_advice);
		adviceType = getIntent().getIntExtra("Type", 0);
		initViews();
		setListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contentEditText = (EditText) findViewById(R.id.ad_content);
		contactEditText = (EditText) findViewById(R.id.et_contact);
		// A Type other than 0, 1 or 2 keeps the layout's own title and hint.
		if(adviceType == 1){
			titleView.setText(R.string.business_cooperation);
			contentEditText.setHint(R.string.cooperation_intention);
		}else if(adviceType == 2){
			titleView.setText(R.string.add_carmodel);
			contentEditText.setHint(R.string.no_carmodel_hint);
		}else if(adviceType == 0){
			titleView.setText(R.string.advice);
			contentEditText.setHint(R.string.advice_hint);
		}
	}

	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentText = contentEditText.getText().toString();
				// Content made only of spaces is rejected with a toast; the contact field may stay
				// empty.
				if("".equals(contentText.trim())) {
					CommonUtils.showToast(mContext,getResources().getString(R.string.advice_content));
				} else {
					contactText = contactEditText.getText().toString();
					new AdviceSubmitTask().execute();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}

	private class AdviceSubmitTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created as not cancelable by the user (false), and onSubmitResult
			// dismisses it.
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.being_submitted), false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			submitRequest = ServerApi.postAdvice(mUserId, 200,
					AccountUtil.encodeText(mContext,contentText), adviceType,
					AccountUtil.encodeText(mContext,contactText));
			return submitRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSubmitResult(result);
		}

		protected void onSubmitResult(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog,AdviceCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server's message is shown whatever the result code.
			if (!"".equals(submitRequest.resultDes)) {
				CommonUtils.showToast(mContext,submitRequest.resultDes);
			}
			// Skips finish if the activity is already closing; a non-positive result keeps the
			// form open so it can be sent again.
			if(!isFinishing()) {
				if(result > 0) {
					finish();
				}
			}
		}
	}
}
