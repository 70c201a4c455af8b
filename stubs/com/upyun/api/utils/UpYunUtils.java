/* Stand-in for the UpYun form-upload SDK (com.upyun.api): makes and signs an upload policy as UpYun's form API wants. */
package com.upyun.api.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Upload policy helpers: a policy is the Base64 of a JSON object with the save key, the expiry (Unix seconds) and
 * the bucket; its signature is the MD5 (hex) of "policy&secret".
 */
public class UpYunUtils {

    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        if (saveKey == null || saveKey.isEmpty() || bucket == null || bucket.isEmpty()) {
            throw new UpYunException(10, "save-key and bucket are required");
        }
        try {
            JSONObject policy = new JSONObject();
            policy.put("save-key", saveKey);
            policy.put("expiration", expiration);
            policy.put("bucket", bucket);
            return Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new UpYunException(11, e.getMessage());
        }
    }

    public static String signature(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
