/*
 * Lets the user either set a first password or change an existing one, depending on the
 * "AccountIsPWD" intent extra, which is read before the views are set up. In set mode the
 * old-password field shows fixed text and is disabled, and the old value sent to the server is the
 * stored "UserSecret" preference string. In change mode the old value is what the user typed,
 * hashed with Md5Util before it is sent. The submit click validates the inputs and starts
 * SubmitPwdTask, which calls ServerApi.modifyPassword off the main thread and then either sends
 * the user to the login screen or shows an error.
 */
package com.melnovan.chumenla.cactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.Md5Util;

/**
 * 设置密码和修改密码
 */
public class EditPwdCActivity extends BaseCActivity {

	private TextView titleView;// 标题
	private ImageView leftIcon;// 左箭头
	private EditText oldPwdInput;// 旧密码
	private EditText newPwdInput;// 新密码
	private EditText confirmPwdInput;// 确认密码
	private Button submitButton;// 提交按钮
	private ProgressDialog progressDialog = null;
	private String oldPwd, newPwd, confirmPwd;// 密码:原密码，新密码，确认密码
	private CxrRequestInfo<String> result;
	/**
	 * The default 0 applies when the intent carries no "AccountIsPWD" extra, and that gives change
	 * mode.
	 */
	private int accountFlag;// 设置密码（accountFlag==1），否则为修改密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_edit_pwd);
		accountFlag = getIntent().getIntExtra("AccountIsPWD", 0);
		// 初始化控件
		initViews();
		// 侦听事件
		bindListeners();
	}

	// 初始化控件
	private void initViews() {
		leftIcon = (ImageView) this.findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) this.findViewById(R.id.toolbar_title);
		leftIcon.setVisibility(View.VISIBLE);
		// 输入密码框：
		oldPwdInput = (EditText) this.findViewById(R.id.et_old_pwd);
		newPwdInput = (EditText) this.findViewById(R.id.et_new_pwd);
		confirmPwdInput = (EditText) this.findViewById(R.id.et_con_pwd);
		// 提交
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		if (accountFlag == 1) {
			titleView.setText(R.string.set_pwd);
			// Set mode takes the old password from the preferences instead of the input, so the
			// disabled field's text is never read.
			oldPwd = mPreferences_userinfo.getString("UserSecret", "");
			oldPwdInput.setText("1111111111");
			oldPwdInput.setEnabled(false);
		} else {
			titleView.setText(R.string.update_pw);

		}
	}

	// 监听点击事件
	private void bindListeners() {
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK); // 模拟按下返回键
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		// 提交
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input has to be read again on every click because doInBackground overwrites
				// oldPwd with its MD5 hash; set mode keeps reusing the preference value from
				// initViews.
				if (accountFlag != 1) {
					oldPwd = oldPwdInput.getText().toString();
				}
				if (TextUtils.isEmpty(oldPwd)) {
					CommonUtils.showToast(mContext,
							R.string.input_old_pwd);
					return;
				}
				newPwd = newPwdInput.getText().toString();
				if (TextUtils.isEmpty(newPwd)) {
					CommonUtils.showToast(mContext,
							R.string.set_new_pwd);
					return;
				} else if (newPwd.trim().length() < 6) {
					CommonUtils.showToast(mContext,
							R.string.pwd_length_less);
					return;
				}
				confirmPwd = confirmPwdInput.getText().toString();
				if (!newPwd.equals(confirmPwd)) {
					CommonUtils.showToast(mContext,
							R.string.pwd_not_same);
					return;
				}
				new SubmitPwdTask().execute();
			}
		});

	}

	private class SubmitPwdTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(mContext,
					getResources().getString(R.string.being_submitted),
					false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// 提交密码修改
			if (accountFlag != 1) {
				oldPwd = Md5Util.md5(oldPwd);// MD5加密
			}
			// This runs on the worker thread, and the response is kept in the field so
			// handleResult can read resultDes back on the UI thread.
			result = ServerApi.modifyPassword(mUserId, oldPwd, newPwd);
			return result.resultCode;
		}

		protected void onPostExecute(Integer code) {
			handleResult(code);
		};

		// 结果处理
		protected void handleResult(Integer code) {
			if (progressDialog.isShowing() && EditPwdCActivity.this != null
					&& !EditPwdCActivity.this.isFinishing()) { // 防止进度框抛出异常
				progressDialog.dismiss();
			}
			// A positive code means success: this screen, every tracked activity and the main tab
			// screen are finished before the login screen opens, so the user must sign in again.
			// -999 shows a fixed connection-error message, and any other code shows the server's
			// description when it is not empty.
			if (code > 0) {// 修改成功
				if (!"".equals(result.resultDes)) {
					CommonUtils.showToast(mContext,
							result.resultDes);
				}
				EditPwdCActivity.this.finish();
				/** 销毁所有activity */
				MyCApplication.getInstance().finishAllActivities();
				MainTabCActivity.getInstance().finish();
				startActivity(new Intent(mContext,
						LoginOrRegisterCActivity.class));
			} else if (code == -999) {
				CommonUtils.showToast(mContext,
						R.string.connct_error);
			} else {
				if (!"".equals(result.resultDes)) {
					CommonUtils.showToast(mContext,
							result.resultDes);
				}
			}
		}
	}
}
