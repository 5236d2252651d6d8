/*
 * Shows a full-screen splash of the picture at "Url" that closes itself after 3000 ms or when skip
 * is tapped. It extends plain Activity rather than BaseCActivity.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;

/**
 * 启动引导图：全屏显示 "Url" 的图片，3 秒后或点击跳过时关闭
 */
public class Guide2CActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is drawn without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_c_guide2);
		Glide.with(this).load(getIntent().getStringExtra("Url")).into((ImageView) findViewById(R.id.iv_guide));
		findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The Handler is bound to the main thread, so the timed finish runs there whether or not
		// skip was tapped first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}
}
