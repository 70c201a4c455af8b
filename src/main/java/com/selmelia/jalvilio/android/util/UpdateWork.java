/*
 * Applies version-number rules on upgrade: it clears the profile image directory for upgrades from
 * below 90 and decides whether to force a re-login or clear the login token.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;

import com.selmelia.jalvilio.android.common.Constants;

public class UpdateWork {

    public static void onUpdate(int oldVersion, Context context) {
        // An old version of 0 is excluded, so only a nonzero value below 90 deletes the directory.
        if (oldVersion != 0 && oldVersion < 90) {
            com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_PROFILE);
        }
    }

    public static boolean checkReLogin(int currentVersion, int oldVersion) {
        // True only when crossing 113 upward, e.g. old 112 and current 113; old 113 gives false.
        return oldVersion != currentVersion && currentVersion >= 113 && oldVersion < 113;
    }

    public static boolean checkClearLoginToken(int currentVersion, int oldVersion) {
        // True only when the current version is exactly 135 and the old one is lower.
        return oldVersion != currentVersion && currentVersion == 135 && oldVersion < 135;
    }
}
