package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public abstract class ToastUtils {

    /**
     * Shows a short toast. Must be called on the main thread.
     */
    public static void displayTextShort(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a long toast. Must be called on the main thread.
     */
    public static void displayTextLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a short toast from any thread, by posting it to the given handler (one bound to the
     * main looper).
     */
    public static void displayTextShort2Handler(final Context context, final CharSequence text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }
}
