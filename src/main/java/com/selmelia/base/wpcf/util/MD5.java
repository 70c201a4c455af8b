/*
 * Computes MD5 digests with MessageDigest.
 */
package com.selmelia.base.wpcf.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    private MD5() {
    }

    /**
     * @return 16 字节的 MD5 摘要
     */
    public static byte[] getHash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
