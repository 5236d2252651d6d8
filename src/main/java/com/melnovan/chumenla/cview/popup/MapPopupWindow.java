/*
 * Puts the two map rows in a focusable, full-width popup; both rows use the caller's listener,
 * which is told apart by id and must dismiss the popup itself.
 */
package com.melnovan.chumenla.cview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnovan.chumenla.R;

// Bottom sheet offering navigation to the point with Baidu Maps or AMap.
public class MapPopupWindow extends PopupWindow {

	public MapPopupWindow(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_c_map, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.ll_baidu_map).setOnClickListener(listener);
		getContentView().findViewById(R.id.ll_gaode_map).setOnClickListener(listener);
		// The background plus outside touch lets a tap outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
