/* Stand-in for the SingSound speech-scoring SDK (com.xs): the folders the SDK keeps its files in. */
package com.xs.utils;

import android.content.Context;

import java.io.File;

/**
 * The SDK's file folders: the app's external files folder, or its internal one when there is none.
 */
public class AiUtil {

    public static File getFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String externalFilesDir(Context context) {
        return getFilesDir(context).getAbsolutePath();
    }
}
