/*
 * First registration screen. It reads a phone number and asks the server to text a code of type 0.
 * When resultCode is positive it opens RegisterCActivity3 with the number. The click handler
 * checks the number and stores it in phoneNum, and SendCodeTask sends the request off the UI
 * thread. onPostExecute shows the server's message and, on success, starts the shared 60-second
 * CodeCountdown that the next screen listens to before handing over.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CodeCountdown;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 注册第一步：填写手机号，发送短信验证码，再到第三步填验证码和密码
 */
public class RegisterCActivity1 extends Activity {

	private EditText phoneEdit;
	/**
	 * Set by the click handler before the task starts, then read by the task in the background.
	 * All spaces are removed from it.
	 */
	private String phoneNum;
	private ProgressDialog progressDialog;
	/**
	 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	private CxrRequestInfo<String> codeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_register1);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.register);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		findViewById(R.id.btn_get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the space character is stripped, so "12 34" becomes "1234" while tabs or
				// other whitespace stay.
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum)) {
					CommonUtils.showToast(RegisterCActivity1.this, R.string.input_phonenum);
					return;
				}
				new SendCodeTask().execute();
			}
		});
	}

	private class SendCodeTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(RegisterCActivity1.this, R.string.being_submitted, false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			codeResult = ServerApi.sendMobileCode(phoneNum, 0);
			return codeResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			CommonUtils.dismissDialog(progressDialog, RegisterCActivity1.this);
			// -999 gets the generic connection-error text. Any other code shows the server's
			// description when it has one, so a success can also show a message.
			if (result == -999) {
				CommonUtils.showToast(RegisterCActivity1.this, R.string.connct_error);
			} else if (!TextUtils.isEmpty(codeResult.resultDes)) {
				CommonUtils.showToast(RegisterCActivity1.this, codeResult.resultDes);
			}
			if (result > 0) {
				// The countdown is started before leaving, so it is already running when
				// RegisterCActivity3 attaches its listener. finish removes this step from the back
				// stack.
				CodeCountdown.getInstance().start(60);
				Intent intent = new Intent(RegisterCActivity1.this, RegisterCActivity3.class);
				intent.putExtra("PhoneNum", phoneNum);
				startActivity(intent);
				finish();
			}
		}
	}
}
