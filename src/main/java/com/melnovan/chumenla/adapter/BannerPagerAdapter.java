/*
 * Feeds a ViewPager one ImageView per advert. instantiateItem builds the view, starts an
 * asynchronous picture load into it and adds it to the container. A tap on that view starts
 * WebViewCActivity with the advert's URL in the "Url" extra. destroyItem removes the view again.
 */
package com.melnovan.chumenla.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cactivity.WebViewCActivity;
import com.melnovan.chumenla.cbean.AdvertCInfo;

import java.util.List;

/**
 * Banner pages: each shows the advert's picture and opens its link in the web view.
 */
public class BannerPagerAdapter extends PagerAdapter {

	/**
	 * Held as passed in, not copied, so the pager sees changes to this list only after
	 * notifyDataSetChanged.
	 */
	private List<AdvertCInfo> banners;
	private Activity activity;

	public BannerPagerAdapter(List<AdvertCInfo> banners, Activity activity, int type) {
		this.banners = banners;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is the whole
		// check.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AdvertCInfo banner = banners.get(position);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(activity).load(banner.getPic()).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An advert with a null or empty link is still shown, but tapping it does nothing.
				if (!TextUtils.isEmpty(banner.getUrl())) {
					Intent intent = new Intent(activity, WebViewCActivity.class);
					intent.putExtra("Url", banner.getUrl());
					activity.startActivity(intent);
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
