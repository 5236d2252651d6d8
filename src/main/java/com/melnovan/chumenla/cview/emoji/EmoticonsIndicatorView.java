/*
 * Maps the page view's indicator calls onto the circle indicator. Each method sets the dot count
 * and the selected dot through setIndicator.
 */
package com.melnovan.chumenla.cview.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.melnovan.chumenla.cview.viewpagerindicator.CirclePageIndicator;

/** The dots under the emoticon pages: one per page of the emoticon set shown. */
public class EmoticonsIndicatorView extends CirclePageIndicator {

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initIndicator(int count) {
        setIndicator(count, 0);
    }

    public void setIndicatorCount(int count) {
        // Keeps the current dot while it is still in range: with 3 dots and dot 2 selected,
        // shrinking to 2 dots selects dot 1.
        setIndicator(count, Math.min(getCurrent(), count - 1));
    }

    public void selectIndicator(int position) {
        setIndicator(getCount(), position);
    }

    public void moveIndicator(int from, int to) {
        // Selects the target dot and keeps the dot count.
        setIndicator(getCount(), to);
    }
}
