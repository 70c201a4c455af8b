/* Stand-in for the school's HTTP backend ("etoh"): the digests and the symmetric cipher it shares with the app. */
package com.selmelia.jalvilio.standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The same schemes as the app's {@code util.SecurityUtils}: lower-case hex MD5 of UTF-8, and
 * DES/ECB/PKCS5Padding keyed by the first 8 UTF-8 bytes of the key string (zero padded), as Base64 text.
 * The salt and keys are the placeholders the app's code carries, as given.
 */
final class Crypto {

    /** Salt of the login digest: auth = MD5(userName + password + salt) */
    static final String LOGIN_SALT = "SALT_PLACEHOLDER";
    /** Key of {@code enpwd} and of the {@code password} fields of the login reply */
    static final String PASSWORD_KEY = "AES_KEY_PLACEHOLDER";
    /** Key of the image code value ({@code /message/getImgAuthCode.htm}) */
    static final String IMAGE_CODE_KEY = "REPLACE_WITH_KEY";

    private Crypto() {
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * How the app sends a new password to {@code /user/resetPwd.htm} (FindPwdResetActivity, wpcf
     * {@code SecurityUtils.encodeBySelf}): MD5(MD5(pwd) + pwd); the store keeps this form
     */
    static String passwordHash(String plain) {
        return md5(md5(plain) + plain);
    }

    /** The login digest exactly as the app's LoginModel computes it */
    static String loginAuth(String userName, String plain) {
        return md5(userName + plain + LOGIN_SALT);
    }

    static String encrypt(String data, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key(key));
            return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts {@link #encrypt}'s text (line breaks allowed, as Android's Base64 writes them); null if it cannot */
    static String decrypt(String data, String key) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key(key));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static javax.crypto.SecretKey key(String key) throws Exception {
        byte[] k = new byte[8];
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, k, 0, Math.min(src.length, k.length));
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
    }
}
