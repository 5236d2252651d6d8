/*
 * Shows a splash screen, checks the app signature, and after a two-second delay opens either the
 * main tabs or the login screen, depending on the stored user id. ServerTimeTask fetches the
 * server timestamp in parallel and saves it with the local time. Only on success does it start
 * GuideUrlTask, which fills guideUrl. The delayed runnable reads guideUrl when it fires, so a
 * guide page opens only if both requests finish within those two seconds.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.SignatureVerifier;
import com.melnovan.chumenla.openudid.OpenUdid;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 启动页
 */
public class StartAppCActivity extends Activity {
	protected SharedPreferences prefs;
	private int userId;
	private ImageView startImage;
	
	private Long serverTime;
	private String guideUrl = "";
	private CxrRequestInfo<Long> timeResponse;
	private CxrRequestInfo<String> urlResponse;
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together these flags let the splash image draw under the status bar and past the screen
		// edges.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.activity_c_start);
		startImage=(ImageView) findViewById(R.id.iv_start);
		// The stored user id is read once here and later used by GuideUrlTask.
		prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
		userId = prefs.getInt("UserID", 0);
		new ServerTimeTask().execute();
		// On a failed check the activity finishes without scheduling navigation or initialising
		// the udid and push SDKs, so the app ends at the splash.
		if(!SignatureVerifier.isAppSignatureValid(this, getPackageName())) {
			finish();
		}else{
			navigateAfterSplash();
			OpenUdid.init(this);
			//初始化个推SDK
			PushManager.getInstance().initialize(this.getApplicationContext(), null);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//创建图片文件夹和.nomedia,不让系统相册识别
		File destDir = new File(AppPaths.APP_DIR);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File nomedia = new File(destDir,".nomedia");
		try {
			// An IOException here is only logged, and the activity carries on without the marker
			// file.
			if(!nomedia.exists()){
				nomedia.createNewFile();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void navigateAfterSplash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The id is read again at fire time rather than taken from the field, though both
				// come from the same "userinfo" key.
				int userId = getSharedPreferences("userinfo",MODE_PRIVATE)
						.getInt("UserID",0);
				if (userId > 0) {
					Intent intent = new Intent(StartAppCActivity.this, MainTabCActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				} else {
					Intent intent = new Intent(StartAppCActivity.this, LoginOrRegisterCActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				//显示启动页面
				if(!TextUtils.isEmpty(guideUrl)){
					Intent intent=new Intent(StartAppCActivity.this, Guide2CActivity.class);
					intent.putExtra("Url", guideUrl);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				// Finishing removes the splash from the back stack, so pressing back never returns
				// to it.
				finish();
			}
		}, 2000);
	}

	private class GuideUrlTask extends AsyncTask<String, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread and writes guideUrl directly; the delayed runnable later
			// reads it on the main thread.
			urlResponse=ServerApi.getScreenPic(StartAppCActivity.this,userId);
			guideUrl=urlResponse.getInfo();
			return urlResponse.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

		}
	}
	private class ServerTimeTask extends AsyncTask<String, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(String... params) {
			timeResponse=ServerApi.getServerStamp(StartAppCActivity.this);
			serverTime=timeResponse.getInfo();
			return timeResponse.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a positive result code counts as success; any other code stores nothing, and
			// the guide request is never made.
			if(result>0){
				SharedPreferences settings = MyCApplication.getInstance().getApplicationContext().getSharedPreferences("shared_key_setting", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong(SettingKeys.SERVER_STAMP, serverTime);
				// The local clock time is stored beside the server stamp to record when that stamp
				// was taken.
				editor.putLong(SettingKeys.STAMP_TIME, new Date().getTime());
				editor.commit();
				new GuideUrlTask().execute();
			}
		}
	}
}
