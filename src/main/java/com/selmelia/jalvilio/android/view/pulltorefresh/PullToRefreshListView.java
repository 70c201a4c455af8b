/*
 * Supplies a ListView as the child that PullToRefreshBase wraps and scrolls; the pulling itself
 * happens in the base classes.
 */
package com.selmelia.jalvilio.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selmelia.jalvilio.android.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * A ListView that can be pulled to refresh (and pulled up to load more in Mode.BOTH).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setMode runs after the base constructor has set up the strips for the default mode, so it
     * swaps them for the given mode.
     */
    public PullToRefreshListView(Context context, Mode mode) {
        super(context);
        setMode(mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);
        // android.R.id.list is the id that list-based screens use to look up their list.
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * The inner list; its empty view is managed through EmptyViewMethodAccessor.
     */
    protected class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // An empty view set on the inner list goes to the outer view instead;
            // setEmptyViewInternal is the path through to ListView's own empty-view handling.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
