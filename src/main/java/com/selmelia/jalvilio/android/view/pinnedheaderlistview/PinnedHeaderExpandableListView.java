/*
 * Keeps the first visible group's header drawn over the top of an expandable list. The list is its
 * own scroll listener. Each scroll runs refreshHeader, which lays the header out at the top or
 * pushed up by the next group's row and has the listener fill it, and then forwards the scroll to
 * the caller's listener. The header is measured, laid out and drawn here rather than added as a
 * child.
 */
package com.selmelia.jalvilio.android.view.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the first visible group pinned at its top; the
 * next group's header pushes it up as it arrives. A tap on the pinned header folds or unfolds
 * that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View mHeaderView;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private int mHeaderTop;
    private OnHeaderUpdateListener mHeaderUpdateListener;
    private OnScrollListener mScrollListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // This registers through super so the list hears every scroll. The overridden setter below
        // only stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This leaves the list's own registration in place. onScroll and onScrollStateChanged pass
        // events on to this listener.
        mScrollListener = l;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        if (listener == null) {
            mHeaderView = null;
            mHeaderWidth = mHeaderHeight = 0;
            return;
        }
        mHeaderView = listener.getPinnedHeader();
        // measureChild reads the header's layout params, so a header without any is given full
        // width and wrapped height.
        if (mHeaderView.getLayoutParams() == null) {
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The header is filled at once for the group of the first visible row. A negative group is
        // skipped.
        int firstGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (firstGroup >= 0) {
            listener.updatePinnedHeader(mHeaderView, firstGroup);
        }
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // The header is measured with the list's own specs, because the normal child pass does not
        // include it.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView == null) {
            return;
        }
        // Relayout keeps the header's current top, so an upward push set by refreshHeader survives
        // a layout pass.
        int delta = mHeaderView.getTop();
        mHeaderView.layout(0, delta, mHeaderWidth, mHeaderHeight + delta);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && getChildCount() > 0) {
            // The header is drawn after the rows so it covers them. With no rows, nothing is
            // pinned.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event within the header's vertical span is consumed, so the rows beneath it never
        // receive it.
        if (mHeaderView != null && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()
                && getChildCount() > 0) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // pointToPosition finds the list row lying under the tap, beneath the header. That
                // row's group is then folded or unfolded.
                int group = getPackedPositionGroup(getExpandableListPosition(pointToPosition((int) ev.getX(), (int) ev.getY())));
                if (group != -1) {
                    if (isGroupExpanded(group)) {
                        collapseGroup(group);
                    } else {
                        expandGroup(group);
                    }
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the pinned header for the first visible group, pushing it up when the next group's
     * row reaches it.
     */
    protected void refreshHeader() {
        if (mHeaderView == null || getChildCount() == 0) {
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        int pos = firstVisiblePos + 1;
        int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        int group = getPackedPositionGroup(getExpandableListPosition(pos));
        // Only when the next row starts the next group, and so is that group's header row, can the
        // pinned header be pushed up by that row's overlap with it.
        if (group == firstVisibleGroupPos + 1) {
            View view = getChildAt(1);
            if (view != null && view.getTop() <= mHeaderHeight) {
                // For example, a header height of 60 with the next group's row at top 40 gives
                // delta 20, so the header spans -20 to 40.
                int delta = mHeaderHeight - view.getTop();
                mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight - delta);
            } else {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
        } else {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
        mHeaderTop = mHeaderView.getTop();
        // The listener refills the header view on every refresh for the group that is now first in
        // view.
        if (mHeaderUpdateListener != null && firstVisibleGroupPos >= 0) {
            mHeaderUpdateListener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list skips the header refresh, but the caller's listener still gets the scroll.
        if (totalItemCount > 0) {
            refreshHeader();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * getPinnedHeader is called once for each non-null setOnHeaderUpdateListener call.
     */
    public interface OnHeaderUpdateListener {
        /** The view pinned at the top; it is measured and drawn by the list. */
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }
}
