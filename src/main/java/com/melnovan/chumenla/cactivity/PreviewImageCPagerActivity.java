/*
 * Shows a swipeable full-screen preview of the PicCInfo list passed in the "Images" extra,
 * starting at the "position" extra, with a "current/total" counter in the right toolbar text. The
 * activity and its pager adapter hold the same ArrayList, so deletions made in the confirm dialog
 * reach the adapter once it is rebuilt. The fields position and imagesChanged track the shown page
 * and whether anything was removed. The toolbar back button, a single tap on a photo and the
 * hardware back key all end in onKeyDown, which hands the list back through setResult only when it
 * changed.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.photoview.PhotoView;
import com.melnovan.chumenla.cview.photoview.PhotoViewController;
import com.melnovan.chumenla.cview.viewpagerindicator.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PreviewImageCPagerActivity extends BaseCActivity {

	private HackyViewPager pager;
	/**
	 * Same list object the adapter reads, so removals here change what its getCount reports.
	 */
	private ArrayList<PicCInfo> images;
	private TextView titleView;
	private TextView rightButton;
	private ImageView backButton;
	private ImageView deleteButton;
	private ImageView magicButton;
	private Bundle extras;
	private PicPagerAdapter adapter;
	/**
	 * Index of the page on screen; it can briefly be -1 after deleting the first page, until
	 * updatePageCounter resets it to 0.
	 */
	private int position = 0;
	/**
	 * Set only by a deletion that leaves at least one image; onKeyDown uses it to decide whether
	 * to return the list.
	 */
	private boolean imagesChanged = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_preview_image_pager);

		rightButton = (TextView) findViewById(R.id.toolbar_tv_right);
		rightButton.setTextColor(getResources().getColor(
				R.color.red));
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		magicButton = (ImageView) findViewById(R.id.iv_magic);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.edit);
		rightButton.setText(R.string.delete);
		backButton.setVisibility(View.VISIBLE);
		extras = getIntent().getExtras();
		// The intent must carry an extras bundle holding this list, since the adapter calls size
		// on it straight away.
		images = extras.getParcelableArrayList("Images");
		int pagerPosition = extras.getInt("position", 0);
		rightButton.setVisibility(View.VISIBLE);
		pager = (HackyViewPager) findViewById(R.id.pager);
		adapter = new PicPagerAdapter(images, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagerPosition);
		// The page-change listener is attached only below, so the starting page is copied into
		// position by hand.
		position = pagerPosition;
		updatePageCounter();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				updatePageCounter();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDeleteDialog();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a back key press with repeat count 0, which onKeyDown requires, so the
				// toolbar button follows the same result-and-finish path as the hardware key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = CommonUtils
				.createDialogBuilder(mContext);
		builder.setTitle(R.string.delete);
		builder.setMessage(getResources().getString(R.string.delete_confirm));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Example: deleting page 3 of 5 (position 2) leaves position 1 and the
						// counter shows "2/4"; deleting the first page gives -1, which
						// updatePageCounter resets to 0.
						images.remove(position);
						position = position - 1;
						updatePageCounter();
						// Deleting the last remaining image returns the now empty list with
						// RESULT_OK and closes the screen at once.
						if (images.size() == 0) {
							extras.putParcelableArrayList("Images", images);
							Intent i = new Intent();
							i.putExtras(extras);
							PreviewImageCPagerActivity.this.setResult(
									Activity.RESULT_OK, i);
							PreviewImageCPagerActivity.this.finish();
						} else {
							imagesChanged = true;
							// A new adapter makes the pager rebuild its pages from the shortened
							// list, after which it is moved back to the adjusted position.
							adapter = new PicPagerAdapter(images,
									PreviewImageCPagerActivity.this);
							pager.setAdapter(adapter);
							pager.setCurrentItem(position);
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Besides drawing the counter, this clamps position to at least 0; with one image or none the
	 * counter is hidden because there is nothing to page through.
	 */
	private void updatePageCounter() {
		if (position <= 0) {
			position = 0;
			if (images.size() <= 1) {
				rightButton.setVisibility(View.GONE);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("1/" + images.size());
			}
		} else
			rightButton.setText((position + 1) + "/" + images.size());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// For request code 100 the current image's path is replaced by the returned "ImageUrl" and
		// the whole list is sent back, ending this screen even when nothing was deleted.
		case 100:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String imageUrl = intent.getStringExtra("ImageUrl");

				images.get(position).setPath(imageUrl);

				extras.putParcelableArrayList("Images", images);
				Intent i = new Intent();
				i.putExtras(extras);
				PreviewImageCPagerActivity.this.setResult(Activity.RESULT_OK, i);
				PreviewImageCPagerActivity.this.finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled here; without any deletion the
		// activity finishes with no result set.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (imagesChanged) {
				extras.putParcelableArrayList("Images", images);
				Intent i = new Intent();
				i.putExtras(extras);
				PreviewImageCPagerActivity.this.setResult(Activity.RESULT_OK,
						i);
			}
			PreviewImageCPagerActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates one zoomable PhotoView per image, loads its bitmap through Glide at screen size,
	 * and routes a confirmed single tap on the photo to onPhotoExit.
	 */
	class PicPagerAdapter extends PagerAdapter implements
			PhotoViewController.OnPhotoExitListener {

		private List<PicCInfo> pics;
		private LayoutInflater inflater;

		public PicPagerAdapter(List<PicCInfo> pics, Context context) {
			this.pics = pics;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View imageLayout = inflater.inflate(
					R.layout.pageritem_c_gesture_img, container, false);
			final PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			// No Glide load is started once the activity is finishing; the page is still added,
			// just without a bitmap.
			if (!isFinishing()) {
				Glide.with(mContext).load(pics.get(position).getPath()).asBitmap()
						.override(CommonUtils.getScreenWidth(mContext),
								CommonUtils.getScreenHeight(mContext))
						.approximate().dontAnimate().into(new SimpleTarget<Bitmap>() {

							@Override
							public void onResourceReady(Bitmap bitmap,
									GlideAnimation<? super Bitmap> arg1) {
								// 按屏幕宽度铺满后高度超出屏幕时, 以适应屏幕高度的比例作为缩放基准
								if ((float) CommonUtils
										.getScreenWidth(PreviewImageCPagerActivity.this)
										/ bitmap.getWidth()
										* bitmap.getHeight() > CommonUtils.getScreenHeight(PreviewImageCPagerActivity.this)) {
									
									// Example on a 1080x1920 screen with a 1000x3000 bitmap: the
									// width-fitted height is 1080/1000*3000 = 3240 > 1920, so
									// scale = 1080*3000/(1000*1920) = 1.6875. That gives max 5.06,
									// mid 2.95 and min 1.6875, and the photo starts at that scale
									// anchored at 0,0.
									float scale = (float)(CommonUtils.getScreenWidth(PreviewImageCPagerActivity.this)*bitmap.getHeight())/(float)(bitmap.getWidth()*CommonUtils.getScreenHeight(PreviewImageCPagerActivity.this));

									photoView.setMaxScale(3f* scale);
									photoView.setMidScale(1.75f* scale);
									photoView.setMinScale(scale);
									photoView.setScale(scale, 0,
											0);
								}
								photoView.setImageBitmap(bitmap);
							}
						});
			}
			((ViewPager) container).addView(imageLayout, 0);
			photoView.setOnSingleTapConfirmed(this);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself as the page key, so a view
			// matches only its own key object.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void onPhotoExit() {
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK);
			// Same synthetic back press as the toolbar button, so tapping out of a photo also
			// returns the edited list.
			onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
		}
	}

}
