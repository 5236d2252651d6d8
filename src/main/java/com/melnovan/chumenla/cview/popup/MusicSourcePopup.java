/*
 * Puts the voice and music rows in a focusable, full-width popup on one shared listener, which
 * tells the rows apart by id.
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
 * 语音或音乐菜单：录语音、选音乐
 */
public class MusicSourcePopup extends PopupWindow {

	public MusicSourcePopup(Context context, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.view_c_music_source_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.ll_voice).setOnClickListener(listener);
		view.findViewById(R.id.ll_music).setOnClickListener(listener);
		// The background plus outside touch closes the popup on a tap outside; row taps leave it
		// open.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
