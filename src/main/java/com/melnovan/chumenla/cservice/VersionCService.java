/*
 * Downloads an update APK in the background for a bound client and shows its progress in an
 * ongoing notification. Once the file is complete and its package name and signatures match the
 * running app, it opens the system installer. A client binds, gets UpdateBinder, may set a
 * DownloadListener and calls startUpdate, which shows the notification and starts a download
 * thread. That thread reports through uiHandler by message code: 1 updates the progress bar, 0
 * installs and 2 reports an error. Codes 0 and 2 both cancel the notification and stop the
 * service.
 */
package com.melnovan.chumenla.cservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cutil.UpdateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/** 
 * @ClassName: VersionCService 
 * @Description: 在后台下载并安装新的APK
 */
@SuppressLint("HandlerLeak")
public class VersionCService extends Service {

	private UpdateBinder binder; 
	private UpdateChecker.DownloadListener listener;
	private Context context = VersionCService.this;
	/**
	 * Computed once when the class is initialised, so MyCApplication must already have an instance
	 * by then.
	 */
	private static final String downloadDir = MyCApplication.getInstance().getExternalFilesDir(null)+"/tuodanyy"; 
	private static final String apkPath = downloadDir+"tuodanyy.apk";  
	private int downloadProgress;
	/**
	 * Highest percentage already sent to the notification, used to send at most one update per
	 * whole percent.
	 */
	private int lastNotifiedProgress = 0;
	private String downloadUrl;
	private boolean downloadCancelled;
	private Thread downloadThread;
	private NotificationManager notificationManager; 
	Notification notification;  
	// UI更新的处理器
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Notification id 0 is the one created by showNotification, so this removes
					// the progress bar before the installer opens.
					notificationManager.cancel(0);
					installApk();
					stopSelf();
					break;
				case 1:
					// Clearing defaults stops the sound and vibration set in showNotification from
					// repeating on every progress refresh.
					notification.defaults = 0;
					int rate = msg.arg1;
					// Values of 100 and above are not shown, so the bar stays below 100 until
					// message 0 cancels the notification.
					if(rate<100){
						notification.contentView.setTextViewText(R.id.n_title, getResources().getString(R.string.upgrade_reminder));
						notification.contentView.setTextViewText(R.id.n_text, getResources().getString(R.string.current_progress) + rate + "% ");
						notification.contentView.setProgressBar(R.id.n_progress, 100, rate, false);
						notificationManager.notify(0, notification);
					}
					break;
				case 2:
					notificationManager.cancel(0);
					stopSelf();
					if(listener!=null) {
						listener.onStatus("error");
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 内部类：供外部活动绑定服务时使用
	 */
	public class UpdateBinder extends Binder{
		/**
		 * 提供给外部的调用接口（供外部初始化启动更新）
		 * @param downloadUrl
		 */
		public void startUpdate(String downloadUrl){
			// A call while a download thread is alive only replaces the stored URL; no second
			// download starts.
			VersionCService.this.downloadUrl=downloadUrl;
			if(downloadThread==null||!downloadThread.isAlive()){
				downloadProgress = 0;
				showNotification();
				// Started here, not on another thread, so a second call already sees the thread alive.
				resetDownload();
			}
		}
		/**
		 * 设置下载监听器
		 * @param listener
		 */
		public void setDownloadListener(UpdateChecker.DownloadListener listener){
			VersionCService.this.listener=listener;
		}
	}
	//下载线程
	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();  
				int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File fileParent = new File(downloadDir);
				if(!fileParent.exists()){
					fileParent.mkdirs();
				}
				File file = new File(apkPath);
				FileOutputStream fs = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				// 已经读到的长度
				int readLen = 0;
				// 每次读到的长度
				int count = 0;
				do {
					count = is.read(buffer);
					readLen += count;
					// 计算当前进度
					downloadProgress = (int) (((float) readLen / total) * 100);
					Message message = uiHandler.obtainMessage();
					message.what = 1;
					message.arg1 = downloadProgress;
					// Example: after 50 was sent, further reads that still give 50 send nothing,
					// so the 1 KB reads do not flood the main thread with messages.
					if (downloadProgress >= lastNotifiedProgress + 1) {
						uiHandler.sendMessage(message);
						lastNotifiedProgress = downloadProgress;
						if(listener!=null) {
							listener.onProgress(downloadProgress);
						}
					}
					// read returns -1 at the end of the stream; the check comes after the progress
					// update but before write, so no negative count reaches write.
					if (count <= 0) {
						uiHandler.sendEmptyMessage(0);
						downloadCancelled = true;
						break;
					}
					fs.write(buffer, 0, count);
				} while (!downloadCancelled);
				fs.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// The URL error and any I/O error from connecting, reading or writing both post
				// code 2.
				uiHandler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * (重写) <p>Title: onBind</p> <p>Description: </p>
	 * @param intent
	 * @return
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// binder is created in onCreate, which runs before onBind, so clients do not receive null.
		return binder;
	}

	/**
	 * (重写) <p>Title: onDestroy</p> <p>Description: </p>
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * (重写) <p>Title: onUnbind</p> <p>Description: </p>
	 * @param intent
	 * @return
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * (重写) <p>Title: onRebind</p> <p>Description: </p>
	 * @param intent
	 * @see android.app.Service#onRebind(android.content.Intent)
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * (重写) <p>Title: onCreate</p> <p>Description: </p>
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate(); 
		binder=new UpdateBinder(); 
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 
	 * @Title: resetDownload 
	 * @Description: 重新开始下载
	 */
	private void resetDownload() {
		// Resetting lastNotifiedProgress lets a new download report from 1% again, and clearing
		// downloadCancelled is needed because the previous run set it when it finished.
		lastNotifiedProgress = 0;
		downloadCancelled = false;
		startDownloadThread();
	}

	@SuppressWarnings("deprecation")
	private void showNotification() {
		String tickerText = getResources().getString(R.string.update_version);
		long when = System.currentTimeMillis();
		notification = new Notification(R.mipmap.ic_launcher, tickerText, when);
		// 放置在"正在运行"栏目中   
		notification.flags = Notification.FLAG_ONGOING_EVENT; 
		// 添加声音提示   
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 添加震动提示  需要VIBRATE
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_c_noti_version);
		notification.contentView = contentView;
		// 点击通知时的意图   
		Intent notificationIntent = new Intent(this, getClass()); 
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		// Id 0 is the one that every later refresh and cancel in uiHandler uses.
		notificationManager.notify(0, notification);
	}

	/**
	 * 开启下载线程，向服务端请求下载文件
	 */
	private void startDownloadThread() { 
		// A new Thread is made for each start because a finished Thread cannot be started again;
		// startUpdate checks isAlive on this field so that two downloads do not run at once.
		downloadThread=new Thread(downloadRunnable);
		downloadThread.start();
	}

	/**
	 * 安装下载好的APK文件
	 */
	private void installApk(){
		File fileParent = new File(downloadDir);
		if (!fileParent.exists()) {  
			fileParent.mkdir();  
		}  
		File file = new File(apkPath);
		// When the file is missing or fails the package check, nothing is opened and the listener
		// receives no finish status.
		if (file.exists() && isSignedAsInstalledApp(file)) {   
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.setDataAndType(Uri.parse("file://" + file.toString()),"application/vnd.android.package-archive"); 
			context.startActivity(intent);
			if(listener!=null) {
				listener.onStatus("finish");
			}
		} 
	}

	/**
	 * 校验APK的包名与签名是否与当前已安装应用一致
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedAsInstalledApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo returns null for a file that cannot be parsed as a package,
			// and the check below turns that into false.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// must hold the same signatures in the same order.
			return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The lookup of the running app's own package failed, so the APK is treated as not
			// matching.
			return false;
		}
	}
}
