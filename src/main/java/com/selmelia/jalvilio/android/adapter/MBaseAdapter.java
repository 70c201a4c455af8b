/*
 * Shared base for list adapters, with an empty default that reports no rows and returns no views.
 * It holds a page size of 10 and three collapsible state codes with their label texts.
 * collapsibleState starts as COLLAPSIBLE_STATE_SPREAD, and getItem and getItemId echo the position
 * they are given.
 */
package com.selmelia.jalvilio.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MBaseAdapter extends BaseAdapter {

    protected static final int pageSize = 10;

    protected static final int COLLAPSIBLE_STATE_NONE = 0;//无状态
    protected static final int COLLAPSIBLE_STATE_SHRINKUP = 1;//收起
    protected static final int COLLAPSIBLE_STATE_SPREAD =2; //展开


    protected static final String COLLAPSIBLE_STATE_SHRINKUP_TEXT = "收起";//收起
    protected static final String COLLAPSIBLE_STATE_SPREAD_TEXT = "展开"; //展开

    /**
     * Protected and per instance, so each adapter tracks its own state; its value is one of the
     * three codes above.
     */
    protected int collapsibleState = COLLAPSIBLE_STATE_SPREAD;




    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
