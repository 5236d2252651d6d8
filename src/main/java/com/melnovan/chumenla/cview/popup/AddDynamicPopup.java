/*
 * Shows the picture and video rows in a focusable, full-width popup; both rows share one click
 * listener, which must tell them apart by view id.
 */
package com.melnovan.chumenla.cview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnovan.chumenla.R;

/**
 * 发动态菜单：图片动态、视频动态
 */
public class AddDynamicPopup extends PopupWindow {

	public AddDynamicPopup(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.view_c_add_dynamic_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.ll_dynamic_pic).setOnClickListener(listener);
		view.findViewById(R.id.ll_dynamic_video).setOnClickListener(listener);
		// A background together with outside touch lets a tap outside close the popup; a tap on a
		// row does not close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
