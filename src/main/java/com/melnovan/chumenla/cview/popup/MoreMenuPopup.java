/*
 * Builds the profile menu with delete, report and share rows on one listener; the delete row is
 * shown only when isFriend is true.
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
 * 用户资料页“更多”菜单：删除好友（仅好友）、举报、分享
 */
public class MoreMenuPopup extends PopupWindow {

	public MoreMenuPopup(Context context, boolean isFriend, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.view_c_more_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		View deleteItem = view.findViewById(R.id.ll_delete_friends);
		// GONE also removes the row's space, so the menu shrinks for users who are not friends.
		deleteItem.setVisibility(isFriend ? View.VISIBLE : View.GONE);
		deleteItem.setOnClickListener(listener);
		view.findViewById(R.id.ll_report).setOnClickListener(listener);
		view.findViewById(R.id.ll_share).setOnClickListener(listener);
		// Taps on rows do not close the popup; only a tap outside does, through the background and
		// outside touch.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
