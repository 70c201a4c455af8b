package com.selmelia.jalvilio.android.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter over a fixed list of already inflated page views, used by the emoji pages of the
 * input box. It pages the views the same way as the guide pages, so it shares WelcomPageAdapter.
 */
public class MyViewPagerAdapter extends WelcomPageAdapter {

    public MyViewPagerAdapter(List<View> views) {
        super(views);
    }
}
