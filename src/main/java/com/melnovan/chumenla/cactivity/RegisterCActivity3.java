/*
 * Second registration form. The phone number from the previous screen is shown read-only, the user
 * can ask for another SMS code, and the user enters the code and a password twice. One RequestTask
 * serves both buttons, and its Boolean argument chooses between submit() and sendMobileCode with
 * codeType. submit and onSubmitted are protected, and phoneNum, code and pwd are filled by the
 * submit click before submit() runs, so an override sees them. A successful submit hands the three
 * values on to RegisterCActivity4, and a successful resend restarts the shared 60-second
 * countdown.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CodeCountdown;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 注册第三步：填写短信验证码和密码，验证后交给第四步（"PhoneNum"、"UserPwd"、"Code"）。
 * ForgetPwdCActivity uses the same form.
 */
public class RegisterCActivity3 extends Activity {

	protected TextView titleView;
	protected EditText phoneEdit;
	private EditText codeEdit, pwdEdit, conPwdEdit;
	private Button getCodeButton;
	/** otype of the SMS code: 0 for a new number, 1 for a registered one. */
	protected int codeType = 0;
	/**
	 * Written by the click handlers on the UI thread, then read by the task's doInBackground and
	 * by onSubmitted.
	 */
	protected String phoneNum, code, pwd;
	private ProgressDialog progressDialog;
	private CxrRequestInfo<String> requestResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_register3);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.set_pwd);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		// The number comes only from the intent, and the field is disabled so it cannot be edited
		// on this screen.
		phoneEdit.setText(getIntent().getStringExtra("PhoneNum"));
		phoneEdit.setEnabled(false);
		codeEdit = (EditText) findViewById(R.id.et_code);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		conPwdEdit = (EditText) findViewById(R.id.et_con_pwd);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum)) {
					CommonUtils.showToast(RegisterCActivity3.this, R.string.input_phonenum);
					return;
				}
				new RequestTask().execute(false);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure: number, code, a
				// password of at least 6 characters after trimming, then an exact match with the
				// confirmation. For example, "  abc  " trims to length 3 and is rejected, while
				// "abcdef " passes and is compared and sent with its trailing space.
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				code = codeEdit.getText().toString().trim();
				pwd = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(phoneNum)) {
					CommonUtils.showToast(RegisterCActivity3.this, R.string.input_phonenum);
				} else if (TextUtils.isEmpty(code)) {
					CommonUtils.showToast(RegisterCActivity3.this, R.string.input_code);
				} else if (pwd.trim().length() < 6) {
					CommonUtils.showToast(RegisterCActivity3.this, R.string.pwd_length_less);
				} else if (!pwd.equals(conPwdEdit.getText().toString())) {
					CommonUtils.showToast(RegisterCActivity3.this, R.string.pwd_not_same);
				} else {
					new RequestTask().execute(true);
				}
			}
		});
		// The listener is set on the shared CodeCountdown. Ticks of a countdown started in step 1
		// therefore relabel this button as get_code plus the seconds left, such as "(42)", and
		// disable it until onFinish restores it.
		CodeCountdown.getInstance().setListener(new CodeCountdown.CountdownListener() {
			@Override
			public void onTick(long sec) {
				getCodeButton.setText(getString(R.string.get_code) + "(" + sec + ")");
				getCodeButton.setEnabled(false);
			}

			@Override
			public void onFinish() {
				getCodeButton.setText(R.string.get_code);
				getCodeButton.setEnabled(true);
			}
		});
	}

	/** Checks the code; the account itself is made in step 4. */
	protected CxrRequestInfo<String> submit() {
		return ServerApi.verifyMobileCode(phoneNum, code);
	}

	protected void onSubmitted() {
		Intent intent = new Intent(this, RegisterCActivity4.class);
		intent.putExtra("PhoneNum", phoneNum);
		intent.putExtra("UserPwd", pwd);
		intent.putExtra("Code", code);
		startActivity(intent);
		finish();
	}

	/** true submits the form, false sends the SMS code. */
	private class RequestTask extends AsyncTask<Boolean, Void, Integer> {
		/**
		 * Set in doInBackground from the execute argument and read in onPostExecute to choose what
		 * a success does.
		 */
		private boolean isSubmit;

		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(RegisterCActivity3.this, R.string.being_submitted, false);
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			isSubmit = params[0];
			// params[0] is the Boolean passed to execute: true from the submit button, false from
			// get-code.
			requestResult = isSubmit ? submit() : ServerApi.sendMobileCode(phoneNum, codeType);
			return requestResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			CommonUtils.dismissDialog(progressDialog, RegisterCActivity3.this);
			// As in step 1, -999 shows the connection error and other codes show resultDes when it
			// is not empty. Only a positive code goes on to the next step or the countdown.
			if (result == -999) {
				CommonUtils.showToast(RegisterCActivity3.this, R.string.connct_error);
			} else if (!TextUtils.isEmpty(requestResult.resultDes)) {
				CommonUtils.showToast(RegisterCActivity3.this, requestResult.resultDes);
			}
			if (result > 0) {
				if (isSubmit) {
					onSubmitted();
				} else {
					CodeCountdown.getInstance().start(60);
				}
			}
		}
	}
}
