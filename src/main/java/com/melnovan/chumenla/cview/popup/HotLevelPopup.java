/*
 * Builds one text row per entry of the hot_levels string array and reports the tapped row's index
 * as the level, after closing the popup. The listener must not be null.
 */
package com.melnovan.chumenla.cview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovan.chumenla.R;

/**
 * 热门等级菜单：每行一个等级（从 0 起），选中后回调并关闭
 */
public class HotLevelPopup extends PopupWindow {

	public interface OnLevelSelectListener {
		void onLevelSelected(int level);
	}

	public HotLevelPopup(Context context, final OnLevelSelectListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.view_c_hot_level_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Rows are added to this panel in array order, so row position equals level.
		LinearLayout levelPanel = (LinearLayout) getContentView().findViewById(R.id.ll_hot_level);
		String[] levels = context.getResources().getStringArray(R.array.hot_levels);
		for (int i = 0; i < levels.length; i++) {
			// Inflating with the panel as parent and attach false gives the row the panel's layout
			// params without adding it; addView adds it below.
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.listitem_c_hot_level, levelPanel, false);
			item.setText(levels[i]);
			final int level = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the popup before reporting, so the listener runs with the popup
					// already gone.
					dismiss();
					listener.onLevelSelected(level);
				}
			});
			levelPanel.addView(item);
		}
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
