package com.jalvilio.wk.api.video.utils;

import android.util.Log;

/**
 * Debug logging of the video recorder.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
