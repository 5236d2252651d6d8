/*
 * Decodes the picture at "path" scaled to the upload size, cuts the largest centered square, and
 * shows it. On confirm it saves the square under a timestamped name and returns its path. The
 * returned path is AppPaths.IMAGE_DIR plus the same file name passed to saveBitmap.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.cutil.BitmapUtil;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 头像裁剪：把 "path" 的图片裁成居中的正方形，存成新文件，以 "path" 返回
 */
public class ImageFilterCropCActivity extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_image_filter_crop);
		bitmap = BitmapUtil.decodeScaledBitmap(getIntent().getStringExtra("path"), CommonUtils.getUploadImageSize(this));
		// If decoding fails, for example because the file is missing, the screen closes with no
		// result.
		if (bitmap == null) {
			CommonUtils.showToast(this, R.string.file_not_found);
			finish();
			return;
		}
		// The side is the shorter edge. For example, 800×600 gives size 600, x offset (800−600)/2
		// = 100 and y offset 0, so the middle 600×600 is kept.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(bitmap);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.crop_image);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView doneText = (TextView) findViewById(R.id.toolbar_tv_right);
		doneText.setText(R.string.confirm);
		doneText.setVisibility(View.VISIBLE);
		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timestamp keeps each confirmed crop in a new file.
				String fileName = "crop_" + System.currentTimeMillis() + ".jpg";
				BitmapUtil.saveBitmap(bitmap, fileName);
				// Only confirm returns RESULT_OK; leaving by the back icon returns no path.
				setResult(RESULT_OK, new Intent().putExtra("path", AppPaths.IMAGE_DIR + fileName));
				finish();
			}
		});
	}
}
