package com.selmelia.jalvilio.android.helper;

import com.selmelia.jalvilio.android.localization.BasicResourse;

/**
 * Description: 本地化设置协助类
 */
public abstract class LocalizationHelper {
    /**
     * Created once in the static block, so the getters never see null.
     */
    private static BasicResourse localRourse = null;

    static {
        localRourse = new BasicResourse();
    }

    private LocalizationHelper() {}

    /**
     * Return: 区号
     *
     */
    public static String getRegionId() {
        return localRourse.getRegionId();
    }

    public static String getAppName() {
        return localRourse.getAppName();
    }
}
