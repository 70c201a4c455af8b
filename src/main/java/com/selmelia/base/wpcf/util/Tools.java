/*
 * Converts bytes to and from hex text and reads zero-terminated text fields, passing null through
 * in each case.
 */
package com.selmelia.base.wpcf.util;

import com.selmelia.base.wpcf.core.WPCFPConstants;

/**
 * 字节与十六进制字符串等转换工具
 */
public class Tools {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Tools() {
    }

    /**
     * 字节数组转为十六进制字符串（小写，每字节两位），null 返回 null
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0F drops the sign extension: byte 0xAB is -85, >> 4 gives -6, and -6 & 0x0F
            // is 10, so 'a'.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * 十六进制字符串转为字节数组（大小写均可），null 返回 null
     */
    public static byte[] hexString2bytes(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd-length string loses its last character, e.g. "abc" yields one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 取到第一个 0 字节为止的内容，按 GBK 解码并去掉首尾空白
     */
    public static String trim(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int end = 0;
        // Stops at the first zero byte, so padding after the text is dropped; with no zero byte
        // the whole array is used.
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        byte[] content = new byte[end];
        System.arraycopy(bytes, 0, content, 0, end);
        return StringUtils.newString(content, WPCFPConstants.DEFAULT_CHARSET).trim();
    }

    /**
     * 便于日志查看的十六进制形式：字节间以空格分隔，每 16 字节换行
     */
    public static String toDisplayHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                // A newline takes the place of the space before every 16th byte, e.g. 17 bytes
                // give one full line and the last byte on a second line.
                sb.append(i % 16 == 0 ? '\n' : ' ');
            }
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }
}
