/*
 * Lets the user bind or change the account phone number. The user enters a number and an SMS code,
 * requests the code with SendCodeTask, and submits both with UpdatePhoneTask. On a positive result
 * the number is committed to the user preferences and the screen finishes with RESULT_OK. The
 * app-wide CodeCountdown drives the get-code button's label and enabled state through a listener
 * that setListeners installs and onDestroy clears. The click handlers write phoneNum and
 * verifyCode, and the background tasks then read them.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UpdateUserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CodeCountdown;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 修改或绑定手机号Activity
 */
@SuppressLint("NewApi")
public class ChangeCPhoneNumActivity extends BaseCActivity {


	private TextView titleView;
	private ImageView backButton;
	private EditText phoneEdit, codeEdit;
	private Button getCodeButton;


	private String phoneNum = "";
	private String verifyCode = "";
	/**
	 * Each task overwrites its result field in the background, and its onPostExecute step reads
	 * that field back on the main thread.
	 */
	private CxrRequestInfo<String> codeResult;
	private CxrRequestInfo<UpdateUserCInfo> updateResult;
	
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_change_phonenum);
		// This must run before initViews, which picks the title from accountType: 1 selects the
		// bind title, and any other value, including the missing-extra default 0, selects the
		// change title.
		accountType = this.getIntent().getIntExtra("AccountIsPhone", 0);
		initViews();
		setListeners();
	}

	private CodeCountdown codeCountdown;
	private static long countdownSeconds = 60;
	private int accountType;
	private TextView currentPhoneView;
	private Button changeButton;

	private void initViews() {
		codeCountdown = CodeCountdown.getInstance();
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton.setVisibility(View.VISIBLE);
		
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		codeEdit = (EditText) findViewById(R.id.et_code);
		currentPhoneView = (TextView) findViewById(R.id.tv_current_phonenum);
		changeButton = (Button) findViewById(R.id.btn_change_phonenum);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		
		if(accountType == 1){
			titleView.setText(R.string.bind_phonenum);
		}else{
			titleView.setText(R.string.change_phonenum);
		}
		
		// The stored number is shown as the current one. When it is empty the current-number view
		// keeps its layout text.
		phoneNum = mPreferences_userinfo.getString("PhoneNum", "");
		if(!TextUtils.isEmpty(phoneNum)){
			currentPhoneView.setText(getString(R.string.current_phonenum,phoneNum));
		}
		
		
	}

	private void setListeners() {

		// 输入时按 3-4-4 位插入空格
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is 1 when one character was typed and 0 when one was deleted. The setText
				// calls below fire this callback again with count equal to the whole new length,
				// so neither branch re-runs.
				if (count == 1) {
					// For example, typing the fourth digit of "1381" turns it into "138 1" with
					// the cursor at 5. At length 9, "138 1234" plus "5" becomes "138 1234 5".
					if (s.length() == 4) {
						phoneEdit.setText(s.subSequence(0, 3) + " " + s.charAt(3));
						phoneEdit.setSelection(5);
					}
					if (s.length() == 9) {
						phoneEdit.setText(s.subSequence(0, 8) + " " + s.charAt(8));
						phoneEdit.setSelection(10);
					}
				} else if (count == 0) {
					// Deleting the first digit after a space, as in "138 1" becoming "138 ", drops
					// the last character, so the trailing space goes too and "138" remains.
					if (s.length() == 4) {
						phoneEdit.setText(s.subSequence(0, s.length() - 1));
						phoneEdit.setSelection(3);
					}
					if (s.length() == 9) {
						phoneEdit.setText(s.subSequence(0, s.length() - 1));
						phoneEdit.setSelection(8);
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back arrow is routed through onKeyDown, so it gets the same
				// confirm-before-leaving check as the hardware key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The display spaces are stripped so the server gets only digits. The trim check
				// also rejects input that is all spaces.
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum.trim())) {
					CommonUtils.showToast(mContext, R.string.input_phonenum);
					return;
				}
				new SendCodeTask().execute();
			}
		});
		
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum.trim())) {
					CommonUtils.showToast(mContext, R.string.input_phonenum);
					return;
				}
				verifyCode = codeEdit.getText().toString();
				if (TextUtils.isEmpty(verifyCode.trim())) {
					CommonUtils.showToast(mContext, R.string.input_code);
					return;
				}
				
				UpdatePhoneTask updatePhoneTask = new UpdatePhoneTask();
				// The arguments are the update field name, the new number, the code and an empty
				// fourth value. requestUpdate passes them to ServerApi.updateUser in this order.
				updatePhoneTask.execute("phone",phoneNum,verifyCode,"");
			}
		});

		codeCountdown.setListener(new CodeCountdown.CountdownListener() {
			@Override
			public void onTick(final long sec) {
				// The view updates are posted to the main thread, whatever thread the countdown
				// calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getCodeButton.setText(getResources().getString(R.string.get_code) + "(" +sec + ")");
						getCodeButton.setEnabled(false);
					}
				});
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getCodeButton.setText(getResources().getString(R.string.get_code));
						getCodeButton.setEnabled(true);
					}
				});
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private class SendCodeTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestCode(params);
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			handleCodeResult(responseCode);
		}

		protected Integer requestCode(String... params) {
			// The task parameters are ignored; the number comes from the phoneNum field that the
			// click handler set.
			codeResult = ServerApi.sendMobileCode(phoneNum, 0);
			return codeResult.resultCode;
		}

		protected void handleCodeResult(Integer responseCode) {
			if (isFinishing())
				return;
			// The countdown starts only when the server returns a non-empty description and a
			// positive code, so a positive code with an empty description leaves the button
			// enabled.
			if (!"".equals(codeResult.resultDes)) {
				CommonUtils.showToast(mContext, codeResult.resultDes);
				if (responseCode > 0) {
					getCodeButton.setEnabled(false);
					codeCountdown.start(countdownSeconds);
				}
			}
		}
	}
	
	private class UpdatePhoneTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestUpdate(params);
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			handleUpdateResult(responseCode);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.editting), false);
		}

		protected Integer requestUpdate(String... params) {
			updateResult = ServerApi.updateUser(mUserId, params[0],params[1],params[2],params[3]);
			return updateResult.resultCode;
		}

		protected void handleUpdateResult(Integer responseCode) {
			try {
				// The progress dialog opened in onPreExecute is closed first. Any exception while
				// dismissing it is only printed, so the result handling below still runs.
				CommonUtils.dismissDialog(progressDialog,ChangeCPhoneNumActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (!"".equals(updateResult.resultDes))
				CommonUtils.showToast(mContext, updateResult.resultDes);
			// A positive code saves the stripped number and closes the screen. -999 adds a
			// connection-error toast. Any other non-positive code shows only the server
			// description.
			if (responseCode > 0) {
				mPreferences_userinfo.edit().putString("PhoneNum", phoneNum).commit();
				setResult(RESULT_OK);
				finish();
			} else if (responseCode == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, and it is consumed by returning
		// true. The screen closes at once only when both fields are blank after trimming;
		// otherwise the user must confirm.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (phoneEdit.getText().toString().trim().equals("") &&codeEdit.getText().toString().trim().equals("")) {
				ChangeCPhoneNumActivity.this.finish();
			} else {
				showCancelDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showCancelDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_register_cancel).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					// Confirming discards the entered values and closes the screen, while cancel
					// only closes the dialog.
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ChangeCPhoneNumActivity.this.finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown is app-wide; its listener holds this screen and its views.
		codeCountdown.setListener(null);
	}

}
