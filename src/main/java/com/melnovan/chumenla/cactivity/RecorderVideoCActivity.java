/*
 * Shows a camera preview on a SurfaceView and records one MP4 clip, which stops on a second tap or
 * when tick reaches the time limit. The camera opens when the surface is created and is released
 * when the surface is destroyed. startRecording creates a MediaStore entry, resolves its file
 * path, hands the unlocked camera to MediaRecorder and starts recording. stopRecording writes the
 * duration and size back to that entry and returns its uri. A null recorder means idle, and
 * releaseRecorder relocks the camera.
 */
package com.melnovan.chumenla.cactivity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.io.File;

/**
 * Records a video of at most "Video_upTime" seconds (the front camera for "Video_cetificate"),
 * into a new MediaStore video (Movies) and answers RESULT_OK with its "uri".
 */
public class RecorderVideoCActivity extends BaseCActivity implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private ImageView recordButton;
	private TextView timeText;
	private Camera camera;
	/**
	 * Stays 0 when no camera has the wanted facing.
	 */
	private int cameraId;
	private MediaRecorder recorder;
	private Uri videoUri;
	private String videoPath;
	private int maxSeconds;
	private boolean certificate;
	private long startTime;
	private final Handler handler = new Handler();

	/**
	 * Refreshes the label once a second; for example, 12 s of 60 shows 12"/60". It stops recording
	 * at the limit and otherwise reschedules itself.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			timeText.setText(seconds + "\"/" + maxSeconds + "\"");
			if (seconds >= maxSeconds) {
				stopRecording();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_recorder_video);
		maxSeconds = getIntent().getIntExtra("Video_upTime", 60);
		certificate = getIntent().getBooleanExtra("Video_cetificate", false);
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			// With certificate set, the first front camera is chosen; otherwise the first camera
			// that is not front-facing.
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == certificate) {
				cameraId = i;
				break;
			}
		}
		timeText = (TextView) findViewById(R.id.tv_record_time);
		timeText.setText("0\"/" + maxSeconds + "\"");
		recordButton = (ImageView) findViewById(R.id.iv_record);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null recorder means a recording is in progress, so the same button stops
				// it.
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});
		ImageView backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.sv_recorder)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		try {
			camera = Camera.open(cameraId);
			// The preview is rotated 90° for portrait display.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// If Camera.open throws, camera stays null and startRecording refuses with a toast.
			CommonUtils.showToast(mContext, R.string.recoding_fail);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is released before the camera, since the recorder holds the unlocked
		// camera.
		releaseRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		if (camera == null) {
			CommonUtils.showToast(mContext, R.string.recoding_fail);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
		try {
			videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			// The DATA column gives the file path that setOutputFile needs; its parent folders are
			// then created.
			Cursor cursor = getContentResolver().query(videoUri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			videoPath = cursor.getString(0);
			cursor.close();
			new File(videoPath).getParentFile().mkdirs();
			// The camera must be unlocked before setCamera so MediaRecorder can use it.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder needs its sources set before the output format, and the format before
			// the encoders and size; this order follows that.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Records 640×480 at 1024×1024 = 1,048,576 bits per second.
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			// 270 for the front camera and 90 for the back camera, marking the file to play
			// upright in portrait.
			recorder.setOrientationHint(certificate ? 270 : 90);
			recorder.setOutputFile(videoPath);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the recorder is released and the camera relocked, so the button is
			// back in the idle state.
			releaseRecorder();
			CommonUtils.showToast(mContext, R.string.recoding_fail);
			return;
		}
		// Timing starts only after start succeeds, so tick and the stored duration measure from
		// the real start.
		startTime = System.currentTimeMillis();
		recordButton.setSelected(true);
		handler.postDelayed(tick, 1000);
	}

	private void stopRecording() {
		handler.removeCallbacks(tick);
		// Duration in milliseconds; for example, 12345 is stored as DURATION.
		int duration = (int) (System.currentTimeMillis() - startTime);
		try {
			// stop throws a RuntimeException when no valid data was recorded, such as a stop right
			// after the start. The clip is still returned.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		releaseRecorder();
		recordButton.setSelected(false);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DURATION, duration);
		// The file length is read after the recorder stops, so the size is final.
		values.put(MediaStore.Video.Media.SIZE, new File(videoPath).length());
		getContentResolver().update(videoUri, values, null, null);
		setResult(RESULT_OK, new Intent().putExtra("uri", videoUri));
		finish();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}
}
