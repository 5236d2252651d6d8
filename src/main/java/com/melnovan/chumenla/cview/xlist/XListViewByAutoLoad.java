/*
 * Starts loading more when the scroll reaches the last row, and still passes every scroll event to
 * a caller's listener. The constructor installs the internal listener through super. The
 * overridden setOnScrollListener only stores the caller's listener, which the internal listener
 * calls after its own check.
 */
package com.melnovan.chumenla.cview.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/** An XListView that loads more by itself when its last row comes into view. */
public class XListViewByAutoLoad extends XListView {

    public interface ListActionListener extends IXListViewListener {
    }

    private OnScrollListener scrollListener;

    public XListViewByAutoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs at least one row besides headers and footers. With one header and one
                // footer, a total of 2 never loads; a total of 5 with first 2 and 3 visible gives
                // 5 >= 5 and loads.
                if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    @Override
    public void startRefresh() {
        // Jumps to the top first so the refreshing header is in view.
        setSelection(0);
        super.startRefresh();
    }
}
