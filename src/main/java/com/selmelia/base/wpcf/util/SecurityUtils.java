/*
 * Hashes strings to lowercase hex MD5.
 */
package com.selmelia.base.wpcf.util;

/**
 * 摘要编码工具
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * @return 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String encodeByMD5(String str) {
        return Tools.toHexString(MD5.getHash(StringUtils.getBytes(str, "UTF-8")));
    }

    /**
     * 以字符串自身加盐的 MD5：md5(md5(str) + str)
     */
    public static String encodeBySelf(String str) {
        // E.g. for "abc", the hex digest of "abc" is followed by "abc" and that string is hashed
        // again.
        return encodeByMD5(encodeByMD5(str) + str);
    }
}
