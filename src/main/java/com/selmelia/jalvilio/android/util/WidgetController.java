/*
 * Gets a view's width, measuring the view first if layout has not run yet.
 */
package com.selmelia.jalvilio.android.util;

import android.view.View;

/**
 * 控件尺寸。
 */
public abstract class WidgetController {

    /**
     * 控件宽度；尚未布局时先按未指定尺寸测量
     */
    public static int getWidth(View view) {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        // UNSPECIFIED on both axes gives the view's natural size, which can differ from the width
        // it later gets in layout.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
