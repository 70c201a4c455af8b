package com.evtania.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the document component on external storage, and package checks.
 * Everything lives under {@code <external storage>/evtania}: {@code cache} for downloaded and
 * new documents, {@code data} for saved state, and named folders such as {@code bookmarks}.
 */
public final class SystemHelper {

    private static final String ROOT_FOLDER = "evtania";

    private SystemHelper() {
    }

    /**
     * @return the cache folder, created when missing
     */
    public static String getCacheFolder() {
        return getFolder("cache");
    }

    /**
     * @return the data folder, created when missing
     */
    public static String getDataFolder() {
        return getFolder("data");
    }

    /**
     * @param name folder name below the component's root folder
     * @return the absolute path of the folder, created when missing
     */
    public static String getFolder(String name) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * @return true when the package is installed on this device
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
