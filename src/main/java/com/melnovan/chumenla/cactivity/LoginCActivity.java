/*
 * Checks that the account and password are not blank after trimming, then logs in to the app
 * server on a background task. If the result code is positive, it logs in to the chat service with
 * the returned user ID and secret, retrying once. After the chat login succeeds or fails twice, it
 * saves the user, starts a second task that reports location and push client ID, finishes itself
 * and the screen held in LoginOrRegisterCActivity.current, and opens MainTabCActivity. The tasks
 * share state through the activity's fields: userInfo, set by the login task, is read by the chat
 * login and the state update.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UpdateCStateInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

@SuppressLint("DefaultLocale")
public class LoginCActivity extends Activity {

	private Context context;

	private ImageView backButton;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText pwdEdit;
	private Button loginButton;

	/**
	 * Filled on the worker thread by LoginTask and read on the main thread in onLoginResult;
	 * userInfo comes from its info and must be set before loginChatServer or UpdateStateTask runs.
	 */
	private CxrRequestInfo<UserCInfo> loginRequest;
	private UserCInfo userInfo;
	private String account = "";
	private String password = "";

	private ProgressDialog progressDialog = null;
	private SharedPreferences prefs;
	private CxrRequestInfo<UpdateCStateInfo> stateRequest;
	private TextView forgetPwdView;
	private UpdateCStateInfo stateInfo;
	private int picSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_login);
		context = this;
		// Location values for UpdateStateTask come from the "BDLocation" preferences file, which
		// is separate from the "userinfo" file used for the push client ID and picture settings.
		prefs = context.getSharedPreferences("BDLocation", MODE_PRIVATE);
		initViews();
		setListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.login);
		backButton.setVisibility(View.VISIBLE);

		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		loginButton = (Button) findViewById(R.id.btn_login);
		forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);

	}

	private void setListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		forgetPwdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ForgetPwdCActivity.class);
				intent.putExtra("RegisterType", 1);
				startActivity(intent);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty or whitespace-only input is rejected; the untrimmed text is what
				// LoginTask reads from these fields.
				account = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(account.trim())) {
					CommonUtils.showToast(context, R.string.input_account);
					return;
				}
				password = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(password.trim())) {
					CommonUtils.showToast(context, R.string.login_pwd);
					return;
				}
				new LoginTask().execute();

			}
		});
	}

	/**
	 * The result is the server's resultCode. A positive value means success, -999 is shown as a
	 * connection error, and any other value shows the server's description if it is not empty.
	 */
	private class LoginTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays open through the chat login and is closed either here on failure or
			// by the chat callbacks.
			progressDialog = CommonUtils.showProgressDialog(context, R.string.being_login, false);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// The account passes through AccountUtil.formatAccount before it is sent, and the
			// password is sent unchanged.
			loginRequest = ServerApi.login(context, AccountUtil.formatAccount(context, account), password);
			userInfo = loginRequest.getInfo();
			return loginRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoginResult(result);
		}

		protected void onLoginResult(Integer result) {

			// On success the dialog is left open so the chat login continues under it.
			if (result > 0) {
				if (!"".equals(loginRequest.resultDes)) {
					CommonUtils.showToast(context, loginRequest.resultDes);
				}
				loginChatServer(0);
			} else {

				try {
					// Any exception from dismissing is only logged, so the error toast below still
					// appears.
					CommonUtils.dismissDialog(progressDialog, LoginCActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == -999) {
					CommonUtils.showToast(context, R.string.connct_error);
				} else {
					if (!"".equals(loginRequest.resultDes)) {
						CommonUtils.showToast(context, loginRequest.resultDes);
					}
				}
			}
		}
	}

	/**
	 * 登录APP服务器后，登录环信聊天服务器；
	 */
	private void loginChatServer(final int tryTimes) {
		// The chat login uses the numeric user ID as a string and the secret from the app server's
		// reply. tryTimes is 0 on the first attempt and 1 on the retry, so there are at most two
		// attempts.
		EMChatManager.getInstance().login(userInfo.getUserID() + "", userInfo.getUserSecret(), new EMCallBack() {
			@Override
			public void onSuccess() {
				try {
					CommonUtils.dismissDialog(progressDialog, LoginCActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is true here and false after two chat failures, so the saved user
				// records which outcome occurred.
				CommonUtils.saveUserInfo(context, userInfo, true);
				// The state update runs on both outcomes, so the server gets the location report
				// whether or not the chat login worked.
				new UpdateStateTask().execute();

				EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNick());

				finish();
				// current is cleared when that screen is destroyed, so it may be null here.
				if (null != LoginOrRegisterCActivity.current)
					LoginOrRegisterCActivity.current.finish();
				Intent intent = new Intent(LoginCActivity.this, MainTabCActivity.class);
				startActivity(intent);

				// Groups and conversations are loaded from the chat SDK's local store. Each group
				// listed by the server is then fetched again by ID and written to the local copy.
				// A server failure is only logged, after navigation has already started.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				try {
					List<EMGroup> oldGroups = EMGroupManager.getInstance().getGroupsFromServer();
					for (EMGroup group : oldGroups) {
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								EMGroupManager.getInstance().getGroupFromServer(group.getGroupId()));
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

				// 首次失败时重试一次，再失败则直接进入主界面
				if (tryTimes == 0)
					loginChatServer(1);
				else {
					try {
						CommonUtils.dismissDialog(progressDialog, LoginCActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Unlike the success path, this branch skips the nickname update and the group
					// and conversation loading.
					CommonUtils.saveUserInfo(context, userInfo, false);
					new UpdateStateTask().execute();
					finish();
					if (null != LoginOrRegisterCActivity.current)
						LoginOrRegisterCActivity.current.finish();
					Intent intent = new Intent(LoginCActivity.this, MainTabCActivity.class);
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * Sends the user's location and push client ID to the server with state value 2. It then
	 * stores the picture settings from the reply.
	 */
	private class UpdateStateTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			String province = prefs.getString("Province", "");
			String city = prefs.getString("City", "");
			String address = prefs.getString("Adr", "");
			String coordinates = prefs.getString("coordinate", "");
			String clientId = context.getSharedPreferences("userinfo", MODE_PRIVATE).getString("clientid", "");
			// A client ID saved in the "userinfo" preferences is preferred, and the push SDK is
			// asked only when that value is empty.
			if (TextUtils.isEmpty(clientId))
				clientId = com.igexin.sdk.PushManager.getInstance().getClientid(context);
			stateRequest = ServerApi.updateUserStat(context, userInfo.getUserID(), 2, province, city, address, coordinates,
					clientId);
			stateInfo = stateRequest.getInfo();
			return stateRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveUpdateState(result);
		}

		protected void saveUpdateState(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				picSize = stateInfo.getPicSize();
				// Settings are written only for a positive picture size. A zero leaves any stored
				// PicSize, Beauty, BeautyLevel and MID values unchanged.
				if (picSize > 0) {
					Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
					editor.putInt("PicSize", stateInfo.getPicSize());
					editor.putInt("Beauty", stateInfo.getBeauty());
					editor.putInt("BeautyLevel", stateInfo.getBeautyLevel());
					editor.putInt("MID", stateInfo.getMID());
					editor.commit();
				}
			}

		}
	}

}
