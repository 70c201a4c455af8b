/*
 * Exposes region id and app name from one BasicResourse created when the class loads; the private
 * constructor keeps it static-only.
 */
package com.selmelia.jalvilio.android.helper;

import com.selmelia.jalvilio.android.localization.BasicResourse;

/**
 * Description: 本地化设置协助类
 */
public abstract class LocalizationHelper {
    private static BasicResourse resource = null;

    static {
        // Created once at class load, so every call reads the same resource object.
        resource = new BasicResourse();
    }

    private LocalizationHelper() {}

    /**
     * Return: 区号
     *
     */
    public static String getRegionId() {
        return resource.getRegionId();
    }

    public static String getAppName() {
        return resource.getAppName();
    }
}
