/* Stand-in for the UpYun form-upload SDK (com.upyun.api): "uploads" a file by storing it in a local folder under its save key. */
package com.upyun.api;

import com.upyun.api.utils.UpYunException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

/**
 * Uploads a file to an UpYun bucket. There is no UpYun here: the file is copied to
 * {@code <folder>/<bucket>/<save-key>}, the folder being the system property "upyun.dir" (default
 * {@code <java.io.tmpdir>/upyun}). Like UpYun it refuses an expired policy or a missing file, and answers the
 * stored path (the save key), which is what UpYun gives back as "url".
 */
public class Uploader {
    /** System property naming the folder the buckets live in. */
    public static final String DIR_PROPERTY = "upyun.dir";

    public static String upload(String policy, String signature, String bucket, String filePath) throws UpYunException {
        JSONObject fields = readPolicy(policy);
        String saveKey = fields.optString("save-key", "");
        if (!bucket.equals(fields.optString("bucket"))) {
            throw new UpYunException(401, "policy is for bucket " + fields.optString("bucket") + ", not " + bucket);
        }
        if (fields.optLong("expiration") < System.currentTimeMillis() / 1000) {
            throw new UpYunException(401, "policy expired");
        }
        if (signature == null || signature.isEmpty()) {
            throw new UpYunException(401, "no signature");
        }
        File source = filePath == null ? null : new File(filePath);
        if (source == null || !source.isFile()) {
            throw new UpYunException(404, "file not found: " + filePath);
        }
        String key = saveKey.startsWith("/") ? saveKey : "/" + saveKey;
        File target = new File(new File(root(), bucket), key.substring(1));
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot make " + parent);
            }
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UpYunException(500, "store failed: " + e.getMessage());
        }
        return key;
    }

    /** The folder the buckets live in (where a stand-in of UpYun's file service reads them) */
    public static File root() {
        return new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "upyun").getPath()));
    }

    /** The fields of a policy made by UpYunUtils.makePolicy (Base64 of a JSON object). */
    private static JSONObject readPolicy(String policy) throws UpYunException {
        try {
            return new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            throw new UpYunException(12, "bad policy: " + e.getMessage());
        }
    }
}
