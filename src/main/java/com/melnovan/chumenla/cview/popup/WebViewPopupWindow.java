/*
 * Lists the web page actions on one listener; the share row is hidden when showShare is false.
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
 * 网页菜单：分享（可隐藏）、刷新、复制链接、在浏览器打开
 */
public class WebViewPopupWindow extends PopupWindow {

	public WebViewPopupWindow(Context context, boolean showShare, View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_c_webview, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// A hidden row still gets the listener in the loop below, but a view that is GONE cannot
		// be tapped.
		view.findViewById(R.id.ll_share).setVisibility(showShare ? View.VISIBLE : View.GONE);
		// Every id in this array must exist in the layout, or findViewById returns null and the
		// call fails.
		for (int id : new int[] { R.id.ll_share, R.id.ll_refresh, R.id.ll_copy, R.id.ll_browser, R.id.ll_cancel }) {
			view.findViewById(id).setOnClickListener(listener);
		}
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
