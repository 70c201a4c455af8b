/*
 * Pages a fixed list of views by adding the listed view itself when a page is created and removing
 * it when the page is destroyed.
 */
package com.selmelia.jalvilio.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of already inflated page views (guide and gateway pages).
 */
public class WelcomPageAdapter extends PagerAdapter {

    private final List<View> views;

    public WelcomPageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity matches a page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same instance be added again when the pager returns to that
        // page.
        container.removeView((View) object);
    }
}
