/*
 * Fills a focusable, full-width popup with the camera, album and cancel rows, all sharing one
 * listener that tells them apart by id.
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
 * 选择图片菜单：拍照、相册、取消（每一项都交给监听器）
 */
public class AlbumPopupWindow extends PopupWindow {

	public AlbumPopupWindow(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_c_album, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.ll_camera).setOnClickListener(listener);
		view.findViewById(R.id.ll_photo).setOnClickListener(listener);
		view.findViewById(R.id.ll_cancel).setOnClickListener(listener);
		// The popup never dismisses itself, even on cancel, so the listener must close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
