/*
 * Collects standalone string helpers. The main ones measure and truncate text by width, counting
 * any char above 0xFF as two columns. Others pad, convert to full width, count words, encode
 * Base64 and build the emoji tag used in rich text. Each method is independent, and most accept
 * null, returning null, zero or an empty value.
 */
package com.selmelia.jalvilio.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * 字符串工具：按显示宽度计长（汉字算 2）、截断、补齐、表情标签等。
 */
public abstract class StringUtil {

    /**
     * 是否为 null、空串或只含空白
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 显示长度：双字节字符（汉字、全角符号）算 2，其他算 1
     */
    public static int getRealLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 units, not code points: "ab中" is 1 + 1 + 2 = 4, and an emoji stored as
            // a surrogate pair counts as 4.
            len += str.charAt(i) > 0xFF ? 2 : 1;
        }
        return len;
    }

    /**
     * 按显示长度截取：超过 maxLength 时截到不超过 maxLength 并加上 suffix
     */
    public static String cutOut(String str, int maxLength, String suffix) {
        if (str == null || getRealLength(str) <= maxLength) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int w = c > 0xFF ? 2 : 1;
            // Stops before the char that would pass the limit. With ("中文ab", 3, "..."), only 中
            // (width 2) is kept, because adding 文 would reach 4. The suffix is not counted against
            // maxLength.
            if (len + w > maxLength) {
                break;
            }
            len += w;
            sb.append(c);
        }
        return sb.append(suffix == null ? "" : suffix).toString();
    }

    /**
     * 是否含有汉字
     */
    public static boolean isSimpleChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // This is the CJK Unified Ideographs range, and the first char inside it returns true.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * 按编码取字节，编码不支持时用 UTF-8；null 返回空数组
     */
    public static byte[] getBytes(String str, String charset) {
        if (str == null) {
            return new byte[0];
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return str.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * 左补 pad 至 length 位，如 ("5", "0", 2) 得 "05"
     */
    public static String addStringLeft(String str, String pad, int length) {
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        while (sb.length() < length) {
            // The whole pad is inserted on each pass, so the result can exceed length: ("5", "ab",
            // 4) gives "abab5". A string that is already long enough is returned unchanged.
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    /**
     * 半角转全角，使中英混排的文字对齐
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                // Space maps to the ideographic space U+3000, which has no fixed offset from
                // ASCII.
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                // Printable ASCII 33..126 shifts by 65248 into the full-width block, so 'A' (65)
                // becomes U+FF21 (65313).
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 英文单词数（按空白分隔）
     */
    public static int getWordCount(String str) {
        if (isBlank(str)) {
            return 0;
        }
        // Trimming first stops a leading space from producing an empty first token, so " a b"
        // counts 2 words, not 3.
        return str.trim().split("\\s+").length;
    }

    /**
     * 表情标签，与 TextViewHtmlUtil 中的 &lt;img src='05'&gt; 格式一致
     */
    public static String getImgTag(String no) {
        return "<img src='" + no + "'>";
    }

    /**
     * UTF-8 字节的 Base64（不换行）
     */
    public static String encodeByBase64(String str) {
        if (str == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line, unlike Base64.DEFAULT.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
