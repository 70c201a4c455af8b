package com.galnerex.mrouter.core;

import android.content.Context;

import java.io.File;

/**
 * Folders where the modules keep their files, under the app's external files folder (the internal
 * one when there is no external storage). Each folder is made when asked for.
 */
public class NativeConfigs {

    private static final String DIR_DOWNLOAD = "download";
    private static final String DIR_MOCK_EXAM_RECORD = "mockexam";

    private NativeConfigs() {
    }

    /**
     * Downloaded files (videos, audio, H5 materials), without a closing separator.
     */
    public static String getDownLoadPath(Context context) {
        return getFolder(context, DIR_DOWNLOAD).getAbsolutePath();
    }

    /**
     * Downloaded recordings and audio of the H5 pages. They are fetched through
     * FileDownloadEntity, which saves into {@link #getDownLoadPath(Context)}, so this is the same
     * folder; without a closing separator.
     */
    public static String getRecordDownloadPath(Context context) {
        return getDownLoadPath(context);
    }

    /**
     * Question audio and cue sounds of the mock exam, with a closing separator (callers append
     * the file name directly).
     */
    public static String getMockExamRecordPath(Context context) {
        return getFolder(context, DIR_MOCK_EXAM_RECORD).getAbsolutePath() + File.separator;
    }

    /**
     * The folder called name under the app's files folder (see above), made when missing.
     */
    public static File getFolder(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
