/*
 * Shows the entry screen with login and registration buttons. It runs fullscreen, finishes any
 * running MainTabCActivity, and publishes itself in the static current field so LoginCActivity can
 * finish it after logging in. The banner comes from a local file named by the MD5 of the last
 * saved banner URL, or from a bundled drawable if there is none. A background task asks the server
 * for the current URL and saves it, then downloads the image with Glide if no file for it exists
 * yet.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.BitmapUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.Md5Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginOrRegisterCActivity extends Activity {
	private Context context;
	/**
	 * This is set in onCreate and cleared in onDestroy only if it still points at this instance,
	 * so a newer instance is not cleared by an older one being destroyed.
	 */
	public static LoginOrRegisterCActivity current;

	private IWXAPI wxApi;

	private ImageView bannerView;
	private String bannerUrl;
	private Button loginButton, registerButton;
	private String userId;

	private ProgressDialog loadingDialog = null;
	private ProgressDialog waitDialog = null;

	private CxrRequestInfo<String[]> bannerRequest;
	private String bannerPath;
	private SharedPreferences prefs;
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_c_loginorregister);
		if (MainTabCActivity.getInstance() != null)
			MainTabCActivity.getInstance().finish();
		context = this;
		current = this;
		if (null == wxApi)
			wxApi = WXAPIFactory.createWXAPI(this, userId, false);

		prefs = context.getSharedPreferences("shared_key_setting", MODE_PRIVATE);
		// bannerUrl is read before initViews because initViews builds the cached file path from
		// it.
		bannerUrl = prefs.getString(SettingKeys.BANNER_URL, "");
		SharedPreferences userPrefs = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		userId = userPrefs.getString(SettingKeys.USER_ID, "");
		initViews();
		setListeners();
		new BannerTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this)
			current = null;
	}

	private void initViews() {
		bannerView = (ImageView) findViewById(R.id.iv_banner);
		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton = (Button) findViewById(R.id.btn_register);

		// With an empty URL the path is still built, but the isEmpty check below keeps it from
		// being used.
		bannerPath = AppPaths.IMAGE_DIR + Md5Util.md5(bannerUrl);

		if (!TextUtils.isEmpty(bannerUrl) && new File(bannerPath).exists()) {
			bannerView.setImageBitmap(BitmapUtil.loadBitmap(bannerPath));
		} else {
			Bitmap bm = CommonUtils.readBitmap(this, R.drawable.banner_c);
			bannerView.setImageBitmap(bm); // 尚无本地banner图片文件，先给一默认图片
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened and closed in pairs across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setListeners() {
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginOrRegisterCActivity.this, LoginCActivity.class);
				startActivity(intent);
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOrRegisterCActivity.this, RegisterCActivity1.class);
				startActivity(intent);
			}
		});
	}

	private class BannerTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// On success, the first element of the info array is taken as the banner URL.
			bannerRequest = ServerApi.getScreenEnterPic(context);
			return bannerRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBannerUrlFetched(result);

		}

		protected void onBannerUrlFetched(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				String[] info = bannerRequest.getInfo();
				bannerUrl = info[0];
				// The URL is saved even when it has not changed, so the next onCreate looks for
				// the file under this URL's hash.
				prefs.edit().putString(SettingKeys.BANNER_URL, bannerUrl).commit();
				bannerPath = AppPaths.IMAGE_DIR + Md5Util.md5(bannerUrl);
				File bannerFile = new File(bannerPath);
				// The download is skipped when a file for this URL exists. The new image only
				// appears on a later launch, because this callback saves it without updating
				// bannerView.
				if(!bannerFile.exists()){
					if (!isFinishing()) { // 如果当前界面尚未销毁，则重新加载banner；否则不加载；
						Glide.with(context).load(bannerUrl).asBitmap().approximate().dontAnimate().into(new SimpleTarget<Bitmap>() {
									@Override
									@SuppressLint("NewApi")
									public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
										// The file name is the same MD5 hash that initViews
										// appends to AppPaths.IMAGE_DIR when it looks for the
										// cached banner.
										BitmapUtil.saveBitmap(resource, Md5Util.md5(bannerUrl));
									}
								});
					}
				}
			}
		}
	}

}
