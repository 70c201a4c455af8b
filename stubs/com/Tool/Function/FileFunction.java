/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): file helpers. */
package com.Tool.Function;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opening files for the composer; a file that cannot be opened gives null.
 */
public class FileFunction {
    private static final String TAG = "FileFunction";

    public static boolean IsFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static FileInputStream GetFileInputStreamFromFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            Log.w(TAG, "open " + path + ": " + e);
            return null;
        }
    }

    /**
     * A new, empty file at path (its folder made when missing).
     */
    public static FileOutputStream GetFileOutputStreamFromFile(String path) {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            return new FileOutputStream(file, false);
        } catch (IOException e) {
            Log.w(TAG, "create " + path + ": " + e);
            return null;
        }
    }
}
