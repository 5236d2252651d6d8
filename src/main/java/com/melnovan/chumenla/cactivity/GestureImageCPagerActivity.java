/*
 * Shows a full-screen pager of picture URLs with a page counter and an optional download button.
 * The adapter builds one PhotoView page per URL with Glide; a single tap on a page calls
 * onPhotoExit, which closes the activity. The download copies the current URL's bytes into the
 * public Pictures folder on a worker thread. It then returns to the UI thread to register the file
 * with the media scanner and report the outcome.
 */
package com.melnovan.chumenla.cactivity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.photoview.PhotoView;
import com.melnovan.chumenla.cview.photoview.PhotoViewController;
import com.melnovan.chumenla.cview.viewpagerindicator.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Pictures ("Images", from "position") full screen; a tap closes. With "Is_can_download" the
 * shown picture can be saved to the gallery as "UserIDNICE"_time.jpg.
 */
public class GestureImageCPagerActivity extends BaseCActivity implements PhotoViewController.OnPhotoExitListener {

	private String[] images;
	private HackyViewPager pager;
	private TextView pageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_gesture_image);
		Bundle extras = getIntent().getExtras();
		// "Images" must be present, because getCount and showPage use its length.
		images = extras.getStringArray("Images");
		final String userIdNice = extras.getString("UserIDNICE");
		pageText = (TextView) findViewById(R.id.tv_page);
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// showPage is also called directly, since opening on page 0, which is already current,
		// raises no page change. For example, position 2 of 5 shows "3/5".
		int position = extras.getInt("position", 0);
		pager.setCurrentItem(position);
		showPage(position);

		TextView downloadButton = (TextView) findViewById(R.id.tv_download);
		downloadButton.setVisibility(extras.getBoolean("Is_can_download", false) ? View.VISIBLE : View.GONE);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read on the UI thread at click time, so swiping during the download
				// does not change which picture is saved.
				final String url = images[pager.getCurrentItem()];
				new Thread(new Runnable() {
					@Override
					public void run() {
						File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						// The millisecond timestamp gives repeated saves of the same picture
						// distinct file names.
						final File file = new File(dir, userIdNice + "_" + System.currentTimeMillis() + ".jpg");
						boolean saved = false;
						try {
							dir.mkdirs();
							InputStream in = new URL(url).openStream();
							OutputStream out = new FileOutputStream(file);
							byte[] buffer = new byte[8192];
							int count;
							// Copies in 8 KB chunks until read returns no more bytes.
							while ((count = in.read(buffer)) > 0) {
								out.write(buffer, 0, count);
							}
							out.close();
							in.close();
							saved = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A final copy lets the UI-thread Runnable read the outcome.
						final boolean ok = saved;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ok) {
									// Scanning makes the new file visible to gallery apps.
									MediaScannerConnection.scanFile(mContext, new String[] { file.getPath() }, null, null);
								}
								CommonUtils.showToast(mContext, ok ? R.string.save_picture_success : R.string.save_picture_fail);
							}
						});
					}
				}).start();
			}
		});
	}

	private void showPage(int position) {
		// The counter is 1-based.
		pageText.setText((position + 1) + "/" + images.length);
	}

	@Override
	public void onPhotoExit() {
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.pageritem_c_gesture_img, container, false);
			PhotoView photoView = (PhotoView) page.findViewById(R.id.image);
			Glide.with(mContext).load(images[position]).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(photoView);
			photoView.setOnSingleTapConfirmed(GestureImageCPagerActivity.this);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager drops it.
			container.removeView((View) object);
		}
	}
}
