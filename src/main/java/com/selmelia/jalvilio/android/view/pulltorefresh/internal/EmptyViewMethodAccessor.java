/*
 * Declares two methods that take an empty-state View, setEmptyView and setEmptyViewInternal, for
 * implementing classes.
 */
package com.selmelia.jalvilio.android.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
{

    /**
     * 设置空视图
     * 
     * @param emptyView
     *            the emptyView
     */
    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
