/*
 * Makes 16 random bytes, the size of a message sequence, from a random UUID, and can also give
 * them in hex form.
 */
package com.selmelia.base.wpcf.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 生成随机 UUID（16 字节，即消息序列号长度）
 */
public class UUIDGenerator {

    private UUIDGenerator() {
    }

    public static byte[] generateBytes() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.allocate(16);
        // Most significant bits come first, each long big-endian as ByteBuffer writes by default.
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * @return 32 位十六进制字符串
     */
    public static String generateHex() {
        return Tools.toHexString(generateBytes());
    }
}
