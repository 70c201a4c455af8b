package com.ixnevel.corelib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Facts about the device the base-info request sends.
 */
public class MobileUtil {

    private MobileUtil() {
    }

    /**
     * @return the screen's density bucket ("mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"), or ""
     * without a context
     */
    public static String getScreenDpiInfo(Context context) {
        if (context == null) {
            return "";
        }
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
