/*
 * Grows the first header's picture while the list is at its top and dragged down, and animates it
 * back on up or cancel. downY keeps the drag's start between move events, and every event still
 * reaches the list's own handling.
 */
package com.melnovan.chumenla.cview.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** An auto-loading list whose first header picture grows while the list is pulled down at its top. */
public class XListViewByAutoLoadAndImgScale extends XListViewByAutoLoad {

    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * -1 means no drag start has been recorded yet.
     */
    private float downY = -1;

    public XListViewByAutoLoadAndImgScale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapts the one-method listener; refresh requests are ignored.
     */
    public void setXListViewListener(final OnLoadListener listener) {
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    private View getScaleView() {
        // Only while position 0 is shown: takes the second child on screen, or that child's first
        // child when it is a non-empty group.
        View header = getFirstVisiblePosition() == 0 ? getChildAt(1) : null;
        if (header instanceof ViewGroup && ((ViewGroup) header).getChildCount() > 0) {
            return ((ViewGroup) header).getChildAt(0);
        }
        return header;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = getScaleView();
        if (view != null) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildAt(0).getTop() >= 0) {
                if (downY < 0) {
                    downY = ev.getRawY();
                }
                // With a height of 1000 and a drag of 500, the scale is 1 + 500/2000 = 1.25; the
                // 1.5 cap is reached at a drag of one list height, and upward drags stay at 1.
                float scale = Math.min(1.5f, 1 + Math.max(0, ev.getRawY() - downY) / (2f * getHeight()));
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(0);
                view.setScaleX(scale);
                view.setScaleY(scale);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                downY = -1;
                view.animate().scaleX(1).scaleY(1).start();
            }
        }
        return super.onTouchEvent(ev);
    }
}
