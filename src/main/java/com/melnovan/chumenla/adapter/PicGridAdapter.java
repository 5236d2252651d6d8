/*
 * Grid of picked picture paths plus one trailing add cell while room is left. getCount, getItem
 * and getView all split positions at pics.size().
 */
package com.melnovan.chumenla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cbean.PicCInfo;

import java.util.ArrayList;

/**
 * Picked pictures in a row; while fewer than max are picked, the last cell is the "add" cell.
 */
public class PicGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PicCInfo> pics;
	private int max;

	public PicGridAdapter(Context context, ArrayList<PicCInfo> pics, int max) {
		this.context = context;
		this.pics = pics;
		this.max = max;
	}

	@Override
	public int getCount() {
		// With max 9: 3 picked gives 4 cells, the last being the add cell; 9 picked gives 9 cells
		// and no add cell.
		return pics.size() < max ? pics.size() + 1 : max;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so callers can recognize it by getItem returning null.
		return position < pics.size() ? pics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while griditem_c_pic's root view is an ImageView.
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.griditem_c_pic, parent, false));
		if (position < pics.size()) {
			Glide.with(context).load(pics.get(position).getPath()).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(imageView);
		} else {
			imageView.setImageResource(R.drawable.m_c_ico_add);
		}
		return imageView;
	}
}
