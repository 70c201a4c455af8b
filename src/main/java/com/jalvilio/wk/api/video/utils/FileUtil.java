package com.jalvilio.wk.api.video.utils;

import android.os.Environment;

import java.io.File;

/**
 * Storage helpers of the video recorder.
 */
public class FileUtil {

    /** True when external storage is mounted writable. */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes the file if there is one at the path; true when it is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
