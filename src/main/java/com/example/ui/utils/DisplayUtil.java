/*
 * Converts between dp, sp and pixels using the display's density and font scale, rounding by
 * adding 0.5 before truncating.
 */
package com.example.ui.utils;

import android.content.Context;

/**
 * dp / sp / px conversions.
 */
public class DisplayUtil {

    /** Pixels for the dp value, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
