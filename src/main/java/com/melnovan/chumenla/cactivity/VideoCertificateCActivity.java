/*
 * Lets the user record a certification video, preview or discard it, then upload the video and a
 * cover image to Qiniu and register both keys with the server. Tapping the empty thumbnail
 * requests camera, audio and storage permissions and opens the recorder (request 149). The uri it
 * returns drives startThumbnailLoad, which on a worker thread resolves the file path, duration and
 * thumbnail. Submit checks the file, a duration of at least 1000 ms and the thumbnail, then chains
 * the video upload, uploadCover and VideoSubmitTask. A non-empty localPath marks a recorded video.
 * In that state back asks before deleting it, and tapping the thumbnail opens the player (request
 * 150), whose OK result discards the video.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.SignUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class VideoCertificateCActivity extends BaseCActivity {

	private ImageView toolbarBackButton;
	private TextView toolbarTitle;
	private ImageView videoThumbnail;
	private ImageView playIcon;
	private Button submitButton;
	private Bitmap thumbnail;

	// An empty string means no video is held; the back and thumbnail handlers branch on it.
	private String localPath = "";
	private String videoUrl = "";
	private String coverUrl;
	private CxrRequestInfo<String> submitResult;
	private ProgressDialog progressDialog;
	private AlertDialog uploadDialog;
	private Uri videoUri;
	private ProgressBar uploadProgress;
	private TextView uploadText;
	private TextView summaryText;
	private String title;
	// Milliseconds from MediaPlayer.getDuration; submit rejects values below 1000.
	private int videoDuration;
	private UploadManager uploadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_video_certificate);
		// One UploadManager serves both the video upload and the cover upload.
		uploadManager = new UploadManager();// qiniu
		initViews();
		bindListeners();
	}

	private void startThumbnailLoad() {
		if (videoUri != null) {
			// Cleared before the worker runs, so the handlers see no video until the query sets a
			// path.
			localPath = "";
			new Thread(new Runnable() {
				@Override
				public void run() {
					Cursor myCursor = null;
					// Projection for the media query; only the DATA column, the file path, is read
					// back.
					String[] iCloudSize = new String[] {
							MediaStore.Video.Media.DATA,
							MediaStore.Video.Media.DURATION };
					myCursor = getContentResolver().query(videoUri,
							iCloudSize, null, null, null);
					// Only the first row is used; if there is none, localPath stays empty and the
					// later steps fail or yield no thumbnail.
					if (myCursor != null && myCursor.moveToNext()) {
						localPath = myCursor.getString(myCursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					}

					// The player is used only to read the duration; it is prepared synchronously
					// on this worker thread and released in finally.
					MediaPlayer mediaPlayer = null;
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(localPath);
						mediaPlayer.prepare();
						videoDuration = mediaPlayer.getDuration();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
						}
					}

					if (myCursor != null) {
						myCursor.close();
					}
					// Stored in a field because uploadCover later compresses this same bitmap; it
					// is null when no thumbnail can be made.
					thumbnail = ThumbnailUtils.createVideoThumbnail(
							localPath, MediaStore.Video.Thumbnails.MINI_KIND);
					// View updates must run on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videoThumbnail
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							videoThumbnail.setImageBitmap(thumbnail);
							playIcon.setVisibility(View.VISIBLE);
						}
					});
				}
			}).start();
		}
	}

	void initViews() {
		toolbarBackButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.video_certificate);
		toolbarBackButton.setVisibility(View.VISIBLE);
		videoThumbnail = (ImageView) findViewById(R.id.iv_video_thumbnail);
		playIcon = (ImageView) findViewById(R.id.iv_play_video);
		submitButton = (Button) findViewById(R.id.btn_submit);
		summaryText = (TextView) findViewById(R.id.tv_summary);

		// The optional "Title" extra replaces the summary text.
		title = getIntent().getStringExtra("Title");
		if (!TextUtils.isEmpty(title)) {
			summaryText.setText(title);
		}
	}

	private void bindListeners() {
		toolbarBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(localPath)) {
					confirmCancel();
				} else {
					finish();
				}
			}
		});
		videoThumbnail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(localPath)) {
					AcpListener listener = new AcpListener() {
						@Override
						public void onGranted() {
							Intent it = new Intent();
							it.setClass(mContext, RecorderVideoCActivity.class);
							it.putExtra("Video_cetificate", true);
							// Request code 149 is handled in onActivityResult to load the recorded
							// video.
							startActivityForResult(it, 149);
						}

						@Override
						public void onDenied(List<String> permissions) {

						}
					};

					Acp
							.getInstance(mContext)
							.request(
									new AcpOptions.Builder()
											.setPermissions(
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.CAMERA,
													Manifest.permission.RECORD_AUDIO)
											.setDeniedMessage(
													mContext.getString(R.string.denied_msg_camera_audio_storage))
											.setRationalMessage(
													mContext.getString(R.string.ration_msg_camera_audio_storage))
											.build(),
									listener);
				} else {
					Intent it = new Intent();
					it.setClass(mContext, VideoPlayCActivity.class);
					it.putExtra("Video_path", localPath);
					it.putExtra("IsEdit", true);
					// Request code 150 opens the player in edit mode; an OK result from it
					// discards the video.
					startActivityForResult(it, 150);
				}
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// new File("") does not exist, so this also blocks submitting when nothing was
				// recorded.
				if (!new File(localPath).exists()) {
					CommonUtils.showToast(mContext,
							R.string.dynamic_video_no_exist);
					return;
				}
				if (videoDuration < 1000) {
					CommonUtils.showToast(mContext,
							R.string.dynamic_video_too_short);
					return;
				}
				if (thumbnail == null) {
					CommonUtils.showToast(mContext,
							R.string.dynamic_video_no_thumbnail);
					return;
				}
				// The dialog is shown before the upload and closed on a failed upload or in
				// VideoSubmitTask.onPreExecute.
				showUploadDialog();
				// Qiniu upload
				uploadManager
						.put(localPath,
								SignUtil.generateNonce(mUserId)
										+ localPath.substring(localPath
												.lastIndexOf(".")),
								SignUtil.getTrimmedUpToken(mContext),
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										Log.i("qiniu", key + ", " + info + ", "
												+ response);
										// On success the returned key, not a full URL, is kept as
										// videoUrl and the cover upload begins.
										if (info.isOK()) {
											videoUrl = key;
											uploadCover();
										} else {
											CommonUtils.showToast(mContext,
													info.error);
											try {
												CommonUtils.dismissDialog(
														uploadDialog,
														VideoCertificateCActivity.this);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}, new UploadOptions(null, null, false,
										new UpProgressHandler() {
											@Override
											public void progress(String key,
													double percent) {
												Log.i("qiniu", key + ": "
														+ percent);
												// percent runs from 0 to 1 and is scaled by 1000;
												// for example 0.25 sets 250.
												uploadProgress
														.setProgress((int) (1000 * percent));
											}
										}, new UpCancellationSignal() {
											@Override
											public boolean isCancelled() {
												// The upload is never cancelled from this side.
												return false;
											}
										}));
			}
		});
	}

	private void uploadCover() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The JPEG quality comes from CommonUtils.getUploadImageQuality.
		thumbnail.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getUploadImageQuality(MyCApplication.getInstance().getApplicationContext()), baos);
		// The cover key is a fresh nonce for the user plus ".jpg".
		uploadManager.put(baos.toByteArray(), SignUtil.generateNonce(mUserId) + ".jpg", SignUtil.getTrimmedUpToken(mContext),
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						Log.i("qiniu", key + ", " + info + ", " + response);
						if (info.isOK()) {
							coverUrl = key;
							// Both keys are now set, so the server submission can run.
							new VideoSubmitTask().execute();
						} else {
							CommonUtils.showToast(mContext, info.error);
							try {
								CommonUtils.dismissDialog(uploadDialog, VideoCertificateCActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null);
	}

	private void showUploadDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.view_c_upload_video, null);
		uploadProgress = (ProgressBar) view.findViewById(R.id.pb_upload);
		uploadText = (TextView) view.findViewById(R.id.tv_upload);
		// Not cancelable, so the user cannot dismiss it while uploading.
		uploadDialog = CommonUtils.createDialogBuilder(mContext).setCancelable(false)
				.setView(view).create();
		uploadDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 149:
				// The recorder's OK result is expected to carry the video uri under "uri".
				videoUri = data.getParcelableExtra("uri");
				startThumbnailLoad();
				break;
			case 150:
				// Discards the recording: the file is deleted, the state is reset and the
				// placeholder image returns.
				videoUri = null;
				if (new File(localPath).exists()) {
					new File(localPath).delete();
				}
				localPath = "";
				playIcon.setVisibility(View.GONE);
				videoThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				videoThumbnail.setImageResource(R.drawable.ico_c_photo);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats from a held key; returning true consumes the
		// press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (!TextUtils.isEmpty(localPath)) {
				confirmCancel();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void confirmCancel() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		builder.setTitle(getResources().getString(R.string.tip));
		builder.setMessage(getResources().getString(
				R.string.dialog_dynamic_video_cancel));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The local recording is deleted before the activity closes.
						if (new File(localPath).exists()) {
							new File(localPath).delete();
						}
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private class VideoSubmitTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			// The upload dialog is replaced by a progress dialog for the server call.
			CommonUtils.dismissDialog(uploadDialog, VideoCertificateCActivity.this);
			progressDialog = CommonUtils.showProgressDialog(mContext, "正在发送...",
					false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Sends the two upload keys stored by the completion handlers.
			submitResult = ServerApi.addVedio(mUserId, videoUrl, coverUrl);
			return submitResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// No dialog or toast work is done once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			try {
				CommonUtils.dismissDialog(progressDialog,
						VideoCertificateCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				if (!"".equals(submitResult.resultDes)) {
					CommonUtils.showToast(mContext, submitResult.resultDes);
				}
				// After success the local file is removed and RESULT_OK is returned to the caller.
				if (new File(localPath).exists()) {
					new File(localPath).delete();
				}
				setResult(RESULT_OK);
				finish();
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!"".equals(submitResult.resultDes)) {
				CommonUtils.showToast(mContext, submitResult.resultDes);
			}
		}

	}
}
