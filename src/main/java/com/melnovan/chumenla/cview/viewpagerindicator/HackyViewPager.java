package com.melnovan.chumenla.cview.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that survives the multi-touch zoom of its pages, and keeps its swipes from the outer
 * pager it may sit in.
 */
public class HackyViewPager extends ViewPager {

    private ViewPager mPager;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmPager(ViewPager pager) {
        mPager = pager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPager != null) {
            int action = ev.getActionMasked();
            mPager.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
