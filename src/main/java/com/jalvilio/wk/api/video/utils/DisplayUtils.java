package com.jalvilio.wk.api.video.utils;

import android.app.Activity;
import android.util.TypedValue;

/**
 * Size conversions for the video recorder views.
 */
public class DisplayUtils {

    /** Pixels for the given dp on the activity's screen. */
    public static float getPxByDp(Activity activity, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }
}
