/*
 * Swaps in its own empty and error widgets in place of the parent's, and defines the three
 * refresh-state codes that RefreshAppAdapter switches on.
 */
package com.example.ui.adapter;

import android.content.Context;

import com.example.ui.widget.adapterview.BaseEmptyView;
import com.example.ui.widget.adapterview.BaseNetworkErrorView;

import java.util.List;

public abstract class BaseAdapter<T> extends RefreshAppAdapter<T> {

    public BaseAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void setErrorDataView() {
        BaseNetworkErrorView newWorkErrorView = new BaseNetworkErrorView(mBaseContext, getEmptyView());
        setEmptyView(newWorkErrorView);
    }

    @Override
    public void setEmptyDataView() {
        BaseEmptyView emptyView = new BaseEmptyView(mBaseContext, getEmptyView());
        setEmptyView(emptyView);
    }

    /**
     * On success, codes other than 1, 2 and 3 are ignored; on error, any code other than 1 or 2 is
     * handled as load-more.
     */
    public static final int REFRESH_STATE_INIT = 1;
    public static final int REFRESH_STATE_REFRESH = 2;
    public static final int REFRESH_STATE_LOAD = 3;
}
