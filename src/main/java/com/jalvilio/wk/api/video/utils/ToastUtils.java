package com.jalvilio.wk.api.video.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the video recorder.
 */
public class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
