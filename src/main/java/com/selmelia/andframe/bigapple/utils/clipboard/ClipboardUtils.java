/*
 * Copies plain text to the system clipboard through ClipboardManager.
 */
package com.selmelia.andframe.bigapple.utils.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard helpers.
 */
public abstract class ClipboardUtils {

    /**
     * Puts plain text on the system clipboard.
     */
    public static void copyText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The null label gives the clip no description; the new clip replaces what the
            // clipboard held.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
