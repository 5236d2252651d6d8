/*
 * While the scroll view sits at its top, dragging down scales the given view up from its top edge
 * instead of scrolling. On release or cancel, the view animates back to its normal size.
 */
package com.melnovan.chumenla.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 顶部下拉时放大指定视图的 ScrollView，松手后还原
 */
public class ScrollViewByViewScale extends ScrollView {

	private View scaleView;
	private int factor;
	private float startY = -1;

	public ScrollViewByViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleView(View view, int factor) {
		this.scaleView = view;
		this.factor = factor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scaleView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					if (startY < 0) {
						// The drag origin is taken at the first move seen at the top, so the scale
						// starts from 1 there.
						startY = ev.getY();
					}
					float distance = ev.getY() - startY;
					if (distance > 0) {
						// A drag of the view's height times factor doubles its size: with factor 2
						// and height 300, a 600 px drag gives 2. The max keeps an unmeasured
						// view's zero height out of the divisor.
						float scale = 1 + distance / (factor * Math.max(1, scaleView.getHeight()));
						scaleView.setPivotY(0);
						scaleView.setScaleX(scale);
						scaleView.setScaleY(scale);
						// Consuming the move keeps the scroll view from also handling it.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				scaleView.animate().scaleX(1).scaleY(1);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
