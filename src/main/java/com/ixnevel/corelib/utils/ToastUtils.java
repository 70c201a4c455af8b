package com.ixnevel.corelib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; a null context (a screen already gone) shows nothing.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
