/*
 * Calls the refresh listener once when a touch drag pulls the list past its top. It does not call
 * again until onRefreshComplete.
 */
package com.melnovan.chumenla.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// A ListView that asks for older rows when it is dragged down past its top.
public class DropdownListView extends ListView {

	public interface DropdownRefreshListener {
		void onRefresh();
	}

	private DropdownRefreshListener listener;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListenerHead(DropdownRefreshListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY during a touch is an overscroll at the top. The refreshing flag blocks
		// repeated calls while one load runs, so the caller must call onRefreshComplete before the
		// next pull can fire.
		if (deltaY < 0 && isTouchEvent && pullRefreshEnable && !refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
