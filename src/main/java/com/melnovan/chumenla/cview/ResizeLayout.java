/*
 * Works out the soft keyboard from height changes at an unchanged width. fullHeight keeps the
 * tallest height seen, and a shortfall of more than 100 dp counts as the keyboard's height. The
 * listener is called only when that inferred height changes.
 */
package com.melnovan.chumenla.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melnovan.chumenla.cutil.CommonUtils;

/** A RelativeLayout that tells when the soft keyboard, resizing the window, shows, hides or changes height. */
public class ResizeLayout extends RelativeLayout {

    public interface OnResizeListener {
        void onSoftKeyboardShown(int height);

        void onSoftKeyboardHidden(int height);

        void onSoftKeyboardHeightChanged(int height);
    }

    private OnResizeListener listener;
    private int fullHeight;
    private int keyboardHeight;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change, such as a rotation, resets the baseline to the new height and reports
        // nothing.
        if (w != oldw) {
            fullHeight = h;
            keyboardHeight = 0;
            return;
        }
        fullHeight = Math.max(fullHeight, h);
        // Example: a full height of 1800 px and a new height of 1000 gives a keyboard of 800.
        // Where 100 dp is 300 px, a 150 px drop counts as no keyboard.
        int keyboard = fullHeight - h > CommonUtils.dipToPx(getContext(), 100) ? fullHeight - h : 0;
        if (listener != null && keyboard != keyboardHeight) {
            // Going from 0 counts as shown, going to 0 as hidden, and any other change as a new
            // height.
            if (keyboardHeight == 0) {
                listener.onSoftKeyboardShown(keyboard);
            } else if (keyboard == 0) {
                // Hidden reports the height the keyboard had, not 0.
                listener.onSoftKeyboardHidden(keyboardHeight);
            } else {
                listener.onSoftKeyboardHeightChanged(keyboard);
            }
        }
        keyboardHeight = keyboard;
    }
}
