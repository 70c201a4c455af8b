/*
 * Returns the display width in pixels from the context's current display metrics.
 */
package com.example.ui.widget.dialog.bottomdialog;

import android.content.Context;

public class Utils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
