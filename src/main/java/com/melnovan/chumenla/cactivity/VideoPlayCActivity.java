/*
 * Plays the path or URL given in "Video_path" in a VideoView with standard media controls, and in
 * edit mode adds a delete button.
 */
package com.melnovan.chumenla.cactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnovan.chumenla.R;

/**
 * Plays "Video_path" (file or URL). With "IsEdit" it offers a delete that answers RESULT_OK.
 */
public class VideoPlayCActivity extends BaseCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_video_play);
		ImageView backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without "IsEdit" the screen only plays, and leaving it returns the default result.
		if (getIntent().getBooleanExtra("IsEdit", false)) {
			TextView deleteButton = (TextView) findViewById(R.id.toolbar_tv_right);
			deleteButton.setText(R.string.delete);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is removed here; the caller acts on RESULT_OK. Leaving by the back
					// icon does not set this result.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		VideoView videoView = (VideoView) findViewById(R.id.vv_video);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("Video_path"));
		videoView.start();
	}
}
