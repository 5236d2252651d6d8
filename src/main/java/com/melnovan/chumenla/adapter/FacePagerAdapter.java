/*
 * Pages through a user's profile photos, one center-cropped ImageView per URL in the array. Each
 * view is created and added to the pager in instantiateItem, removed in destroyItem, and serves as
 * its own page key.
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;

/**
 * 用户资料页照片翻页
 */
public class FacePagerAdapter extends PagerAdapter {

	private String[] faces;
	private Context context;

	public FacePagerAdapter(String[] faces, Context context) {
		this.faces = faces;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The array is held as given, and its length is the page count.
		return faces.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(faces[position]).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(imageView);
		// Explicit MATCH_PARENT sizes make each photo fill its page.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
