/*
 * Reads this app's version code and version name from its PackageInfo through ContextUtils, with 0
 * or "" when no info comes back, and passes the ROM check to Rom.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 本应用版本与设备 ROM。
 */
public abstract class DeviceUtils {

    /**
     * 本应用 versionCode，取不到为 0
     */
    public static int getAppVersionCode(Context context) {
        // Looks up the app's own package, so the result describes the installed APK.
        PackageInfo info = ContextUtils.getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 本应用 versionName，取不到为空串
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = ContextUtils.getPackageInfo(context, context.getPackageName());
        // Either a missing PackageInfo or a null versionName gives "", so callers can concatenate
        // the result without a null check.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isMiui() {
        return Rom.isMiui();
    }
}
