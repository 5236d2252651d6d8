/*
 * Base activity that the app's other screens extend. On creation it opens the settings, location
 * and user-info preference files and registers a chat connection listener. If that listener
 * reports a "conflict" disconnect, the activity clears the user info and shows a dialog that leads
 * to the login screen. On the first resume after launch or after the whole app has left the
 * foreground, it fetches a server timestamp and asks for location permission. The static
 * AppPaths.s_startupDone flag marks that first resume and is reset in onStop. If permission is
 * granted, a single location fix is saved to "BDLocation" and then UserStateTask uploads it; if
 * denied, the upload uses whatever is already stored.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.UpdateCStateInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cservice.MusicPlayCService;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.loader.ImageLoaderHelper;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi") public class BaseCActivity extends AppCompatActivity{
	//全局
    protected Context mContext;
    protected SharedPreferences mPreferences_setting;
	protected SharedPreferences mPreferences_location;
	//用户相关
	protected SharedPreferences mPreferences_userinfo;
    /**
     * Read once in onCreate from the "UserID" key, so it is 0 when no user is stored;
     * UserStateTask sends this value to the server.
     */
    protected int mUserId;
	/**
	 * Written by ServerStampTask on its background thread and read in that task's onPostExecute on
	 * the UI thread.
	 */
	private Long serverStamp;
	private int mReplyCount;
	/**
	 * Filled in by UserStateTask.doInBackground and kept so onPostExecute can read resultDes when
	 * the result is -50.
	 */
	private CxrRequestInfo<UpdateCStateInfo> mCxrRequestUpdateStateInfo;
	private UpdateCStateInfo mUpdateStateInfo;
	private int mPicSize;
	 // 定位
	private LocationChangeListener mAMapLocationListener;
	private AMapLocationClient mlocationClient;
	private CxrRequestInfo<Long> cxrRequestServerStampInfo;
	// 撤销登录
	 private boolean mIsConflict = false;
	 private AlertDialog.Builder mConflictBuilder;
	 private ChatConnectionListener mMyConnectionListener;  
	 
	 private AlertDialog.Builder mServerErrorBuilder;
	 private AlertDialog mConflictDialog, mServerErrorDialog;


	@Override protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Restored state with the conflict flag set means the session was already dropped, so
	        // this screen and the main tab close and login opens.
	        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
	            finish();
	            if (MainTabCActivity.getInstance() != null) {
					MainTabCActivity.getInstance().finish();
				}
	            startActivity(new Intent(this, LoginOrRegisterCActivity.class));
	        } else{
	        	mContext = this;
	        	//全局
	    		mPreferences_setting =mContext.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
				mPreferences_location=mContext.getSharedPreferences("BDLocation", Context.MODE_PRIVATE);
				mPreferences_userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
				mUserId= mPreferences_userinfo.getInt("UserID", 0);
	        	// 监听环信连接状态
	            mMyConnectionListener = new ChatConnectionListener();    
	            // One listener per activity instance; onDestroy removes this same object.
	            EMChatManager.getInstance().addConnectionListener(mMyConnectionListener);
	        }
	 }
	
	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	        savedInstanceState.putBoolean("isConflict", mIsConflict);
	 }

	 /**
	     * 显示帐号在别处登录dialog
	     */
	    private void showConflictDialog() {
	    	// 清空环信相关内容
	    	MyCApplication.getInstance().logout();
	    	//清空个推相关内容
	    	SharedPreferences preferences_userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	    	Editor edit_userinfo = preferences_userinfo.edit();
	    	// Clears the whole userinfo file, including UserID and the cached push clientid,
	    	// before any dialog is shown.
	    	edit_userinfo.clear().commit();
	        // Set before the dialog so a state save from this point on carries the conflict flag.
	        mIsConflict = true;
	        // When the activity is already finishing, no dialog is shown, but the logout and the
	        // cleared user info still take effect.
	        if (!isFinishing()) {
	            try {
	            	
	                if (mConflictBuilder == null){
	                    mConflictBuilder = CommonUtils.createDialogBuilder(mContext);
	                }
	                mConflictBuilder.setTitle(R.string.notification);
	                mConflictBuilder.setMessage(R.string.connect_conflict);
	                mConflictBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        // Nulling the builder keeps onDestroy from dismissing this dialog
	                        // again, and a later conflict builds a new one.
	                        mConflictBuilder = null;
	                        finish();
	                        if (MainTabCActivity.getInstance() != null) {
								MainTabCActivity.getInstance().finish();
							}
	                        startActivity(new Intent(mContext, LoginOrRegisterCActivity.class));
	                    }
	                });
	                // The dialog cannot be cancelled, so confirming is the only way out, and
	                // confirming leads to login.
	                mConflictBuilder.setCancelable(false);
	                mConflictDialog = mConflictBuilder.show();
	            } catch (Exception e) {
	            }
	        }
	 }
	    /**
	     * 显示服务器失败dialog
	     */
	    private void showServerErrorDialog(String errorInfo) {
	    	// The builder also marks an open dialog: while it is non-null, later errors are
	    	// dropped. For example, two -50 replies in a row show only the first message until it
	    	// is confirmed.
	    	if(mServerErrorBuilder==null){
	    		mServerErrorBuilder = CommonUtils.createDialogBuilder(mContext);	    		
	    		mServerErrorBuilder.setMessage(errorInfo).setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {						
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				mServerErrorBuilder=null;
	    			}
	    		});   	
	    		mServerErrorDialog = mServerErrorBuilder.show();
	    	}
		}

	    @Override
	    protected void  onResume() {
	    	super.onResume();
	    	ImageLoaderHelper.getInstance(mContext).resume();
			if (MusicPlayCService.getInstance() != null) {
				//服务已经开启，检测可见性
				MusicPlayCService.getInstance().showSuspendView();
			}
	    	MobclickAgent.onResume(this);
			// The flag is static, so only the first activity resumed after startup, or after the
			// app returns from the background, runs these tasks. Later resumes skip them until
			// onStop clears the flag.
			if(!AppPaths.s_startupDone){
				AppPaths.s_startupDone = true;
			    new ServerStampTask().execute();
				Acp.getInstance(this).request(new AcpOptions.Builder()
				.setPermissions(permission.ACCESS_FINE_LOCATION,permission.ACCESS_COARSE_LOCATION)
				.setDeniedMessage(mContext.getString(R.string.denied_msg_location))
				.setRationalMessage(mContext.getString(R.string.ration_msg_location))
				.build(),new AcpListener() {
		            @Override
		            public void onGranted() {
		            	// Permission granted: take one location fix, and the listener then starts
		            	// UserStateTask.
		            	initLBS();
		            }
		            @Override
		            public void onDenied(List<String> permissions) {
		        		// Permission denied: the upload uses the stored location values, which are
		        		// empty strings when nothing has been saved.
		        		new UserStateTask().execute();
		            }
		        });			    
			}
	    }

	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
	    
	    @Override
	    protected void onStop() {	
	    	super.onStop();
			// Switching between this app's own activities leaves one of them in the foreground, so
			// the flag is reset only when the whole app leaves the foreground.
			if(!isAppOnForeground()){
				if (MusicPlayCService.getInstance() != null) {
					//服务已经开启，隐藏视图
					MusicPlayCService.getInstance().hideSuspendView();
			}		   
		    	AppPaths.s_startupDone = false;
			}
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // A builder is nulled when its dialog is confirmed, so dialogs confirmed earlier are
	        // not dismissed again here.
	        if(mConflictBuilder!=null){
	            if(mConflictDialog!=null) mConflictDialog.dismiss();
	            mConflictBuilder = null;
	        }
	        if(mServerErrorBuilder!=null){
	        	if(mServerErrorDialog!=null) mServerErrorDialog.dismiss();
	        	mServerErrorBuilder = null;
	        }
	        // 删除登录定位监听
	        if(mlocationClient!=null){
	        	// Releases the location client created in initLBS; it stays null when permission
	        	// was never granted.
	        	mlocationClient.onDestroy();
	        }
	        EMChatManager.getInstance().removeConnectionListener(mMyConnectionListener);
	    }
	    public boolean isAppOnForeground() {
	        // Returns a list of application processes that are running on the
	        // device
	        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        String packageName = getApplicationContext().getPackageName();

	        List<RunningAppProcessInfo> appProcesses = activityManager
	                .getRunningAppProcesses();
	        if (appProcesses == null)
	            return false;

	        // The app counts as foreground only when a process named after the package has
	        // IMPORTANCE_FOREGROUND; a null list or no match returns false.
	        for (RunningAppProcessInfo appProcess : appProcesses) {
	            // The name of the process that this object is associated with.
	            if (appProcess.processName.equals(packageName)
	                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                return true;
	            }
	        }
	        return false;
	    }

		/**
		 * 是否距上次定位超过两个小时
		 */
		public boolean isLocationRefreshDue() {
			// Reloads the preference file here rather than relying on the field.
			mPreferences_location = mContext.getSharedPreferences("BDLocation", Context.MODE_PRIVATE);
			Long lastVisitTime = mPreferences_location.getLong("lastVisitTime", 0);
			Long currentTime = new Date().getTime();
			// 两个小时后刷新当前定位
			if (CommonUtils.isLocationAvailable(mContext)&& (currentTime -(1000*60*60*2)  - lastVisitTime) >0) {
				return true;
			}
			return false;
		}


    /**
     * 初始化定位
     */

    private void initLBS(){
    	// A new client is made on every call and kept in a field so onDestroy can release it.
    	mAMapLocationListener = new LocationChangeListener();
    	mlocationClient = new AMapLocationClient(this);
    	AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
    	//设置定位监听
    	mlocationClient.setLocationListener(mAMapLocationListener);
    	//设置高精度定位模式
    	mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	//设置定位参数
    	mlocationClient.setLocationOption(mLocationOption);
    	// 单次定位
    	mLocationOption.setOnceLocation(true);
    	//启动定位
    	mlocationClient.startLocation();
    }
    /**
     * 定位监听
     */
	public class LocationChangeListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// 停止定位
			mlocationClient.stopLocation();
			mPreferences_location = mContext.getSharedPreferences("BDLocation", Context.MODE_PRIVATE);
			Editor edit = mPreferences_location.edit();
			if (location != null) {
				// 获取位置信息
				String city = "";
				String province = "";
				String address = "";
				province = location.getProvince();
				city=location.getCity();
				
				// When the city is empty, the district is used in its place.
				if(TextUtils.isEmpty(city)){
					city=location.getDistrict();
				}
				address = location.getAddress();
				//经度,维度
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				if (TextUtils.isEmpty(province)) {
					province = "";
				}
				if (TextUtils.isEmpty(city)) {
					city = "";
				}
				// Drops a trailing "市", e.g. "北京市" becomes "北京".
				if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
					city=city.substring(0, city.length()-1);
				}
				// Drops a trailing "省" or "市" from the province, e.g. "广东省" becomes "广东".
				if (!TextUtils.isEmpty(province) && (province.endsWith("省")||province.endsWith("市"))) {
					province=province.substring(0, province.length()-1);
				}
				edit.putLong("lastVisitTime", new Date().getTime());
				edit.putString("City", city); // 城市
				edit.putString("Province", province); // 省
				edit.putString("Adr", address); // 地址
				// Stored as "longitude,latitude", longitude first.
				edit.putString("coordinate", longitude + "," + latitude); // 经纬度
			} else {
				// The timestamp is written even without a location, so isLocationRefreshDue stays false
				// for the next two hours, and the stored fields are cleared.
				edit.putLong("lastVisitTime", new Date().getTime());
				edit.putString("City", ""); // 城市
				edit.putString("Province", ""); // 省
				edit.putString("Adr", ""); // 地址
				edit.putString("coordinate", ""); // 经纬度
			}
			// commit writes the values before UserStateTask is started on the next line, so its
			// background read finds them.
			edit.commit();
			new UserStateTask().execute();
		}
	}
    /**
	 * 上传用户状态
	 */
	private class  UserStateTask extends AsyncTask<String, Integer, Integer>{

		//在子线程里面处理的业务
		@Override
		protected Integer doInBackground(String... params) {
			// Reads the location values on the background thread from whichever preference object
			// the field holds at that moment.
			String province = mPreferences_location.getString("Province", "");
			String city = mPreferences_location.getString("City", "");
			String adr = mPreferences_location.getString("Adr", "");
			String co_ordinate = mPreferences_location.getString("coordinate", "");
			// 获取个推id
			SharedPreferences preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String clientid = preferences.getString("clientid", "");
			// When no push clientid is cached in userinfo, it is asked from the push SDK directly.
			if (TextUtils.isEmpty(clientid)) {
				clientid = PushManager.getInstance().getClientid(mContext);
			}
			// The reply object and its info are stored in fields so onPostExecute can use them on
			// the UI thread.
			mCxrRequestUpdateStateInfo = ServerApi.updateUserStat(mContext,mUserId, 0, province, city, adr,co_ordinate, clientid);
			mUpdateStateInfo = mCxrRequestUpdateStateInfo.getInfo();
			return mCxrRequestUpdateStateInfo.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);//此方法在UI线程中，可以操作UI
			// A positive code means success. Each setting is saved with its own commit, and
			// PicSize is saved only when it is above 0.
			if(result>0){
				mPicSize = mUpdateStateInfo.getPicSize();
				if(mPicSize>0){
					mPreferences_userinfo.edit().putInt("PicSize", mPicSize).commit();
				}
				int picPress = mUpdateStateInfo.getPicPress();
				mPreferences_userinfo.edit().putInt("PicPress", picPress).commit();
				//美颜是否开启
				mPreferences_userinfo.edit().putInt("Beauty",mUpdateStateInfo.getBeauty()).commit();
				//美颜等级
				mPreferences_userinfo.edit().putInt("BeautyLevel",mUpdateStateInfo.getBeautyLevel()).commit();
				//用户vip等级
				mPreferences_userinfo.edit().putInt("VIP", mUpdateStateInfo.getUserVip()).commit();
				//个人中心后台样式获取
                mPreferences_userinfo.edit().putInt("MID", mUpdateStateInfo.getMID()).commit();
			}else if(result==-100){
				// -100 logs out, closes the main tab and opens login; this activity is not
				// finished on this path.
				MyCApplication.getInstance().logout();
				//结束在别处重新登录跳转界面
	            if (MainTabCActivity.getInstance() != null) {
					MainTabCActivity.getInstance().finish();
				}
	            startActivity(new Intent(mContext, LoginOrRegisterCActivity.class));
				return;
			}else if(result==-50){
				// -50 shows the server's description, but only when it is non-empty.
				if(!TextUtils.isEmpty(mCxrRequestUpdateStateInfo.resultDes)){
					showServerErrorDialog(mCxrRequestUpdateStateInfo.resultDes);
				}
			}
		}
		
	}
	private class ServerStampTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a background thread; the code and stamp are handed to onPostExecute through
			// fields.
			cxrRequestServerStampInfo = ServerApi.getServerStamp(mContext);
			serverStamp = cxrRequestServerStampInfo.getInfo();
			return cxrRequestServerStampInfo.resultCode;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result>0){
		    	SharedPreferences preferences_setting = getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
		    	Editor edit_setting = preferences_setting.edit();
		    	// Saves the server stamp together with the local time at which it arrived; nothing
		    	// is saved when the result code is 0 or below.
		    	edit_setting.putLong(SettingKeys.SERVER_STAMP, serverStamp);
		    	edit_setting.putLong(SettingKeys.STAMP_TIME, new Date().getTime());
				edit_setting.commit();
			}
		}
	
 }
	/**
     * 点击返回键，结束当前activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single back press finishes the activity, while repeats from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class ChatConnectionListener implements ConnectionListener{   
		  
        /**
         * Every callback except onDisConnected is empty, so only disconnects do anything.
         */
        public ChatConnectionListener() {   
            super();   
        }   
  
        @Override   
        public void onConnected() {   
        	
        }   
  
        @Override   
        public void onReConnected() {   
        	
        }   
  
        @Override   
        public void onReConnecting() {   
        	
        }   
  
        @Override   
        public void onConnecting(String message) {   
        	
        }   
  
        @Override   
        public void onDisConnected(String error) {    
            // Only a disconnect whose error text contains "conflict" triggers the logout dialog;
            // other errors and null are ignored.
            if(error!=null && error.contains("conflict")){
                showConflictDialog();   
            }   
        }   
  
    }
	
}
