/*
 * Sets the status bar of the given screen to the colorPrimary resource on API 21 and later. Older
 * versions are left unchanged.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.ixnevel.corelib.R;

/**
 * Colours the status bar of a module screen with the modules' primary colour.
 */
public class StateColorUtils {

    private StateColorUtils() {
    }

    public static void initStateColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window has to draw the system bar backgrounds itself, or the colour set on the
            // next line does not show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
