/*
 * Thin wrappers around the framework's network and SD card checks, plus a package lookup that
 * turns a not-installed package into null instead of an exception; isNetworkAvailable is the same
 * check as hasNetwork.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 设备环境：网络、SD 卡、已安装应用。网络与 SD 卡的判断交给框架的
 * {@link com.selmelia.andframe.bigapple.utils.ContextUtils}。
 */
public abstract class ContextUtils {

    public static boolean hasNetwork(Context context) {
        return com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return hasNetwork(context);
    }

    public static boolean hasSdCard() {
        return com.selmelia.andframe.bigapple.utils.ContextUtils.hasSdCard();
    }

    /**
     * 已安装应用的包信息，未安装返回 null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info, enough to test presence or read version
            // fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
