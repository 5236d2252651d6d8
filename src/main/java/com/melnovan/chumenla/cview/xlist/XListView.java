/*
 * Adds a header whose height grows as the user drags down from the top, and a footer text that
 * starts loading. Releasing past refreshHeight calls startRefresh, and the header stays open at
 * that height until stopRefresh. Loading starts when the footer is tapped, or when the finger
 * travels upward more than refreshHeight while the last row is visible. The refreshing and
 * loadingMore flags block repeat starts, so the listener must call stopRefresh and stopLoadMore
 * when its work ends. Every touch still reaches ListView afterwards, so normal scrolling keeps
 * working.
 */
package com.melnovan.chumenla.cview.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

/** A ListView with its own pull-down refresh header (one header row) and a load-more footer. */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private View headerContent;
    private TextView headerText;
    private ProgressBar headerProgress;
    private TextView footerText;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * A value of -1 means there is no previous point; a MOVE that arrives with it starts from its
     * own position.
     */
    private float lastY = -1;
    /**
     * Total upward finger travel while the last row was visible during the current gesture.
     */
    private float pulledUp;
    /**
     * Serves both as the release threshold and as the header height while refreshing.
     */
    private final int refreshHeight;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = CommonUtils.dipToPx(context, 60);
        View header = LayoutInflater.from(context).inflate(R.layout.view_c_xlist_header, this, false);
        headerContent = header.findViewById(R.id.ll_xlist_header);
        headerText = (TextView) header.findViewById(R.id.tv_xlist_header);
        headerProgress = (ProgressBar) header.findViewById(R.id.pb_xlist_header);
        // The header is list position 0, so getFirstVisiblePosition() == 0 means the header is
        // showing.
        addHeaderView(header, null, false);
        View footer = LayoutInflater.from(context).inflate(R.layout.view_c_xlist_footer, this, false);
        footerText = (TextView) footer.findViewById(R.id.tv_xlist_footer);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // While a refresh is running, the header stays open until stopRefresh, even after pull
        // refresh is turned off.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hiding the footer text also removes the tap target; clearing loadingMore lets loading
        // start again once it is re-enabled.
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            loadingMore = false;
        }
    }

    /**
     * Must be called when a refresh ends; until then the header stays open, pulling is ignored and
     * startLoadMore returns early.
     */
    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.xlist_pull);
        setHeaderHeight(0);
    }

    /**
     * Must be called when loading ends, or every later startLoadMore returns early.
     */
    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText(R.string.xlist_load_more);
    }

    protected void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.xlist_refreshing);
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    protected void startLoadMore() {
        // Loading is skipped while it is disabled, while a load is already running, or during a
        // refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText(R.string.xlist_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // The clamp keeps upward moves from giving a negative height.
        headerContent.getLayoutParams().height = Math.max(0, height);
        headerContent.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates keep the deltas steady while the header resizes and moves the
            // list content.
            lastY = ev.getRawY();
            pulledUp = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Grows or shrinks the header only at the top of the list, and only when it is already
            // open or the finger moves down.
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || dy > 0)) {
                // The header follows half of the finger's travel; at 2x density the 120px
                // threshold needs about 240px of drag.
                setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
                headerText.setText(getHeaderHeight() > refreshHeight ? R.string.xlist_release : R.string.xlist_pull);
                // Keeps the list pinned to the header while the header changes height.
                setSelection(0);
            } else if (getLastVisiblePosition() == getCount() - 1) {
                // Upward moves give a negative dy, so subtracting adds to pulledUp.
                pulledUp -= dy;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            // On release, an open header either starts a refresh, if it is past the threshold and
            // pull refresh is on, or closes.
            if (!refreshing && getHeaderHeight() > 0) {
                if (pullRefreshEnable && getHeaderHeight() > refreshHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
            } else if (pulledUp > refreshHeight) {
                startLoadMore();
            }
            pulledUp = 0;
            break;
        }
        // ListView still handles every event, so scrolling, flings and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }
}
