/*
 * Holds the panel's height, 220 dp until a positive height is given, and shows or hides the panel
 * at that height. It is meant to track the last keyboard height.
 */
package com.melnovan.chumenla.cview.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.ResizeLayout;

/** A ResizeLayout holding a panel (the emoticons) that opens as high as the soft keyboard last was. */
public class AutoHeightLayout extends ResizeLayout {

    private View autoView;
    private int autoViewHeight;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoViewHeight = CommonUtils.dipToPx(context, 220);
    }

    public void setAutoHeightLayoutView(View view) {
        autoView = view;
    }

    public void setAutoViewHeight(int height) {
        // Zero or less keeps the stored height, so setAutoViewHeight(0) just applies the stored
        // height to the panel again.
        if (height > 0) {
            autoViewHeight = height;
        }
        if (autoView != null) {
            // The panel must already have layout params, as it does once added to a parent.
            autoView.getLayoutParams().height = autoViewHeight;
            autoView.requestLayout();
        }
    }

    public void showAutoView() {
        if (autoView != null) {
            // Applies the stored height again before showing the panel.
            setAutoViewHeight(0);
            autoView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAutoView() {
        if (autoView != null) {
            autoView.setVisibility(View.GONE);
        }
    }
}
