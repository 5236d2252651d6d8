/*
 * Builds a horizontal bar with two layers: an outer row that can hold extra tool views, and a
 * scrolling inner row with one image button per icon in the given builder. setBuilder rebuilds the
 * inner row. A tap on a button highlights it and then reports its index to the listener.
 * setToolBtnSelect changes only the highlight, so callers can use it to follow page changes
 * without firing the listener.
 */
package com.melnovan.chumenla.cview.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

/** The row of emoticon set buttons under the emoticon pages, with room for extra tool views. */
public class EmoticonsToolBarView extends LinearLayout {

    /**
     * Receives the index of the tapped button, which is the same as the icon's index in the
     * builder's icons list.
     */
    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(int position);
    }

    /**
     * Holds only the set buttons and sits inside the scroll view, so a long row scrolls; views
     * from addToolView go into the outer row instead.
     */
    private final LinearLayout items;
    private OnToolBarItemClickListener listener;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        items = new LinearLayout(context);
        scrollView.addView(items);
        // Zero width with weight 1 makes the scroll view take whatever width the tool views leave
        // in the outer row.
        addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setBuilder(EmoticonBuilder builder) {
        // Clearing first makes a second call replace the buttons instead of adding to them.
        items.removeAllViews();
        int padding = CommonUtils.dipToPx(getContext(), 8);
        for (int i = 0; i < builder.icons.size(); i++) {
            final int position = i;
            ImageView button = new ImageView(getContext());
            button.setImageDrawable(builder.icons.get(i));
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToolBtnSelect(position);
                    if (listener != null) {
                        listener.onToolBarItemClick(position);
                    }
                }
            });
            items.addView(button, new LayoutParams(CommonUtils.dipToPx(getContext(), 56), LayoutParams.MATCH_PARENT));
        }
        // This initial highlight does not call the listener; with an empty icons list there is no
        // child, so nothing is highlighted.
        setToolBtnSelect(0);
    }

    /**
     * At most one child is highlighted; a position outside 0..count-1 leaves every button
     * transparent.
     */
    public void setToolBtnSelect(int position) {
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setBackgroundColor(i == position
                    ? getResources().getColor(R.color.views_tool_selected) : Color.TRANSPARENT);
        }
    }

    /** Adds a view at the right end of the bar, or at the left end. */
    public void addToolView(View view, boolean right) {
        // Index 0 puts the view before the scroll view, and getChildCount puts it after the last
        // child.
        addView(view, right ? getChildCount() : 0);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.listener = listener;
    }
}
