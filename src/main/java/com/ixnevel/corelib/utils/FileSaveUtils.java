package com.ixnevel.corelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galnerex.mrouter.core.NativeConfigs;

import java.io.File;

/**
 * Where the dubbing module keeps the original videos and the user's dubbed audio, under the app's
 * external files folder (internal when there is none).
 */
public class FileSaveUtils {

    private static final String DIR_ORG_VIDEO = "dubbing/video";
    private static final String DIR_EXERCISE = "dubbing/exercise";

    private FileSaveUtils() {
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * @return the path for an original video called fileName; its folder is made
     */
    public static String getOrgVideoPath(Context context, String fileName) {
        return new File(NativeConfigs.getFolder(context, DIR_ORG_VIDEO), fileName).getAbsolutePath();
    }

    /**
     * @return the path for a dubbed (exercise) audio called fileName; its folder is made
     */
    public static String getExercisePath(Context context, String fileName) {
        return new File(NativeConfigs.getFolder(context, DIR_EXERCISE), fileName).getAbsolutePath();
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
