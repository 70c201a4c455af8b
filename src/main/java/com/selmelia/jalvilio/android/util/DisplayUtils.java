/*
 * Converts sizes between design-draft pixels, dp, sp and screen pixels, and reads system bar
 * heights. Any call to getDisplayMetrics(Context), including getRealPx(Context, int), stores the
 * metrics it fetches in a static field. The no-argument getDisplayMetrics, getPxByDp(float) and
 * the getRealPx overloads without a Context read that stored value. Until the first Context-based
 * call they fall back to the system-wide metrics, so results can change after that call.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算。界面按 750 像素宽的设计稿标注，{@link #getRealPx(Context, int)} 把设计稿像素换成屏幕像素。
 */
public abstract class DisplayUtils {

    /** 设计稿宽度（像素） */
    public static final int DESIGN_WIDTH = 750;

    /**
     * Shared by every caller and overwritten on each getDisplayMetrics(Context) call. It holds the
     * metrics of whichever Activity or Context called last.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * 当前 Activity 的屏幕尺寸，并记下供无参版本使用
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // For an Activity the window's display metrics are read; any other Context gets a copy of
        // its resources' metrics. Each path fills a fresh object, so the stored value is never the
        // resources' own instance.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        displayMetrics = dm;
        return dm;
    }

    /**
     * 最近一次取得的屏幕尺寸，尚未取过时用系统尺寸
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * Uses the given context's resource metrics and does not touch the stored metrics.
     */
    public static float getPxByDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * dp 换成像素（按系统屏幕密度）
     */
    public static float getPxByDp(float dp) {
        // Uses the stored metrics, or the system metrics if none are stored yet, not necessarily
        // those of the current Activity.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static float getPxBySp(Context context, float sp) {
        // COMPLEX_UNIT_SP also applies the user's font scale from the resource metrics, so the
        // result can differ from the dp conversion of the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 设计稿像素换成屏幕像素
     */
    public static int getRealPx(Context context, int designPx) {
        // Also refreshes the stored metrics as a side effect, so later context-free calls use this
        // context's screen.
        return toRealPx(getDisplayMetrics(context), designPx);
    }

    public static int getRealPx(int designPx) {
        return toRealPx(getDisplayMetrics(), designPx);
    }

    /**
     * 设计稿像素换成屏幕像素（不取整）
     */
    public static float getRealPx(float designPx) {
        // Floating-point division with no rounding: 10 design px on a 720-px-wide screen gives
        // 9.6.
        return designPx * getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    private static int toRealPx(DisplayMetrics dm, int designPx) {
        // Scales by screen width over 750 and rounds to the nearest pixel. With width 720, 10
        // design px becomes 9.6 and rounds to 10; with width 1080, 100 becomes 144.
        return Math.round(designPx * (float) dm.widthPixels / DESIGN_WIDTH);
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionPixelSize(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionPixelSize(context, "navigation_bar_height");
    }

    private static int getDimensionPixelSize(Context context, String name) {
        Resources res = context.getResources();
        // Looks up a framework dimension by name at run time. getIdentifier returns 0 when the
        // name does not exist, and that case returns 0 pixels here.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
