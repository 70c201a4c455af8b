package com.obnetec.bigappleui.view.tab.sw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The plain parts of a SwTabHost: a blue indicator bar 2dp high, a horizontal row of tabs, a
 * content frame and no divider. Subclasses override the parts they want to look different.
 */
public class DefaultTabHost implements ITabHost {

    @Override
    public View getIndicator(Context context) {
        View v = new View(context);
        v.setBackgroundColor(Color.parseColor("#3399ff"));
        return v;
    }

    @Override
    public FrameLayout getIndicatorLayout(Context context) {
        FrameLayout f = new FrameLayout(context);
        int height = (int) (2 * context.getResources().getDisplayMetrics().density);
        f.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return f;
    }

    @Override
    public LinearLayout getTabsLayout(Context context) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return l;
    }

    @Override
    public FrameLayout getTabContentsLayout(Context context) {
        FrameLayout f = new FrameLayout(context);
        f.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return f;
    }

    @Override
    public View getDividerFromIndicatorToTabContents(Context context) {
        return null;
    }
}
