/*
 * Asks the server in the background for the newest version, sending the installed version code. If
 * a newer version with a download URL exists, a dialog offers it; confirming binds VersionCService
 * and has it download the file. versionResult is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs after it on the main thread. Automatic checks stay silent
 * unless there is an update, while manual checks also report being current or why the check
 * failed.
 */
package com.melnovan.chumenla.cutil;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.VersionCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cservice.VersionCService;

/**
 * 检查新版本：有新版本时提示，确认后由 VersionCService 下载并安装。
 */
public class UpdateChecker {

	/**
	 * Handed to the service binder; an onStatus of "finish" or "error" ends the binding.
	 */
	public interface DownloadListener {
		void onProgress(int percent);

		void onStatus(String status);
	}

	/** True when the user asked for the check, so "no update" and errors are shown too. */
	private boolean manual;
	private Context context;
	private CxrRequestInfo<VersionCInfo> versionResult;

	public UpdateChecker(boolean manual, Context context) {
		this.manual = manual;
		this.context = context;
	}

	public void checkUpdate() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// The installed version code goes to the server as text.
				versionResult = ServerApi.getVersionInfo(context.getApplicationContext(),
						"" + CommonUtils.getVersionCode(context));
				return versionResult.resultCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				VersionCInfo version = versionResult.getInfo();
				// An update needs a positive result code, a higher version number than the
				// installed one and a non-empty download URL. Anything else goes on to the
				// messages below, which only a manual check shows.
				if (result > 0 && version.getVersionNum() > CommonUtils.getVersionCode(context)
						&& !TextUtils.isEmpty(version.getDownUrl())) {
					showUpdateDialog(version);
				} else if (!manual) {
					return;
				} else if (result > 0) {
					CommonUtils.showToast(context, R.string.latest_version);
				} else if (result == -999) {
					CommonUtils.showToast(context, R.string.connct_error);
				} else if (!TextUtils.isEmpty(versionResult.resultDes)) {
					CommonUtils.showToast(context, versionResult.resultDes);
				}
			}
		}.execute();
	}

	private void showUpdateDialog(final VersionCInfo version) {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(context);
		builder.setTitle(context.getString(R.string.new_version, version.getVersionName()))
				.setMessage(version.getExpression())
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownload(version.getDownUrl());
					}
				}).setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void startDownload(final String url) {
		// Binding through the application context keeps the connection independent of the Context
		// passed to the constructor, which may be an activity.
		final Context appContext = context.getApplicationContext();
		appContext.bindService(new Intent(appContext, VersionCService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Keeps this connection so the listener can unbind this same connection once the
				// download ends.
				final ServiceConnection connection = this;
				VersionCService.UpdateBinder binder = (VersionCService.UpdateBinder) service;
				binder.setDownloadListener(new DownloadListener() {
					@Override
					public void onProgress(int percent) {
					}

					@Override
					public void onStatus(String status) {
						if ("finish".equals(status) || "error".equals(status)) {
							appContext.unbindService(connection);
						}
					}
				});
				binder.startUpdate(url);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
