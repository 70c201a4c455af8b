package net.quatenex.weixinserver.util.base64;

import java.util.Base64;

/**
 * Base64 编解码(离线消息以文本形式保存)
 */
public class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Standard Base64 alphabet with padding and no line breaks, so the text fits one column.
     */
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Reverses encode; text that is not Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String content) {
        return Base64.getDecoder().decode(content);
    }
}
