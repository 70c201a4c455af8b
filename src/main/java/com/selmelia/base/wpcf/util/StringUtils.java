/*
 * Converts between strings and bytes in a named charset, passing null through, and tests for
 * non-empty strings.
 */
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串与字节的编解码，以及非空判断
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 按指定字符集编码，null 返回 null
     */
    public static byte[] getBytes(String str, String charsetName) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked IllegalStateException, so callers need
            // no try block.
            throw new IllegalStateException(charsetName + ": " + e.getMessage(), e);
        }
    }

    /**
     * 按指定字符集解码，null 返回 null
     */
    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charsetName + ": " + e.getMessage(), e);
        }
    }

    public static boolean isNotEmpty(String str) {
        // Only null and "" are empty; a string of spaces counts as not empty.
        return str != null && str.length() > 0;
    }
}
