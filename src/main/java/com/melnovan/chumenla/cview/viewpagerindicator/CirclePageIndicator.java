/*
 * Draws count dots in a centred row and fills the dot at index current. setViewPager registers the
 * view on the pager and reads the page count and current page once. After that, onPageSelected
 * moves the filled dot and all three pager callbacks are passed on to the optional listener. A
 * later change in the adapter's count is not picked up until setViewPager is called again.
 */
package com.melnovan.chumenla.cview.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

/** A row of dots, one per page, the current page's dot filled in. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 3dp; each dot takes a cell of four radii, so the 6dp dots sit 12dp apart from
     * centre to centre.
     */
    private final float radius;
    private int count;
    private int current;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = CommonUtils.dipToPx(context, 3);
    }

    public void setViewPager(ViewPager pager) {
        // Removing before adding keeps a second call from registering this view twice.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        // A pager with no adapter gives zero dots.
        setIndicator(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    protected void setIndicator(int count, int current) {
        this.count = count;
        this.current = current;
        // requestLayout is needed as well as invalidate, because the measured width depends on
        // count.
        requestLayout();
        invalidate();
    }

    protected int getCount() {
        return count;
    }

    protected int getCurrent() {
        return current;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the count and only moves the filled dot.
        setIndicator(count, position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four radii per dot; with a 9px radius, 5 dots want 180×36px, and an exact or
        // at-most spec can override that through resolveSize.
        setMeasuredDimension(resolveSize((int) (radius * 4 * count), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = radius * 4;
        // This centres the row. With a width of 180, a gap of 36 and 5 dots, the first centre is
        // at (180-144)/2 = 18 and the last at 162.
        float x = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == current ? R.color.views_dot_on : R.color.views_dot_off));
            canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
