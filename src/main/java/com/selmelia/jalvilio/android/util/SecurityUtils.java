/*
 * Provides MD5 hex digests and DES text encryption keyed by a string. encrypt and decrypt share
 * one transformation and one key derivation, so decrypt recovers only text that encrypt produced
 * with the same key string. The request-signing method builds a sorted parameter string and passes
 * it through encrypt.
 */
package com.selmelia.jalvilio.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 摘要与对称加解密。加密为 DES/ECB/PKCS5Padding，密钥取密钥串 UTF-8 字节的前 8 字节（不足补 0），
 * 密文以 Base64 文本传递。
 */
public abstract class SecurityUtils {

    private static final String DES = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * 32 位小写十六进制 MD5（UTF-8），null 返回 null
     */
    public static String encodeByMD5(String str) {
        if (str == null) {
            return null;
        }
        return toHex(md5(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Every Java platform must provide MD5, so the checked exception is rethrown as an unchecked
     * one.
     */
    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF removes sign extension from negative bytes: b = -1 gives the digits
            // f and f. Each byte therefore always becomes exactly two characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * 加密，返回 Base64 文本
     */
    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT inserts line breaks into long output; the Base64.DEFAULT decoding in
        // decrypt accepts them.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 解密 {@link #encrypt(String, String)} 的结果
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static SecretKey secretKey(String key) throws Exception {
        byte[] k = new byte[8];
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        // At most the first 8 bytes of the key are used, so a 12-byte key string and its 8-byte
        // prefix produce the same key.
        System.arraycopy(src, 0, k, 0, Math.min(src.length, k.length));
        return SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(k));
    }

    /**
     * 找回密码时密码的编码：MD5(MD5(pwd))
     */
    public static String encodeBySelf(String str) {
        // Null propagates: the inner call returns null, so the outer call returns null too.
        return encodeByMD5(encodeByMD5(str));
    }

    /**
     * 参数签名：按参数名排序拼成 k1=v1&k2=v2，再用 key 加密；加密失败返回空串
     */
    public static String getHttpParamsSecuryDesKey(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders entries by key, so {b=2, a=1} always yields "a=1&b=2" whatever order
        // the caller's map uses. A null value becomes an empty string.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            return encrypt(sb.toString(), key);
        } catch (Exception e) {
            e.printStackTrace();
            // When encryption fails, callers get an empty string instead of an exception.
            return "";
        }
    }
}
