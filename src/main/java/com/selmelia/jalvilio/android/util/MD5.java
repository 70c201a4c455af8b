package com.selmelia.jalvilio.android.util;

/**
 * MD5 摘要，交给 {@link SecurityUtils#encodeByMD5(String)}。
 */
public abstract class MD5 {

    /**
     * 32 位小写十六进制 MD5
     */
    public static String get(String str) {
        return SecurityUtils.encodeByMD5(str);
    }
}
