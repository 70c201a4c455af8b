/*
 * Keeps a device identifier in a fixed file under the shared storage path, outside the app's
 * private data. getDeviceId hashes ANDROID_ID plus a random UUID with MD5 and writes the result
 * through saveDeviceID. readDeviceID reads that file back. Every getDeviceId call makes a
 * different value, so one identifier lasts across calls only if callers read first and generate
 * only when the read returns an empty string.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.provider.Settings;

import com.selmelia.jalvilio.android.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：保存在 SD 卡的应用目录中，重装应用后仍能读回。
 */
public abstract class DeviceUtil {

    /** 保存设备标识的文件 */
    public static final String DEVICE_ID_FILE = Constants.SDCARD + "jalvilio/.device_id";

    /**
     * 读出保存的设备标识，没有或读取失败时为空串
     */
    public static String readDeviceID(Context context) {
        // A missing file is the normal first-run case and gives an empty string rather than an
        // error.
        File file = new File(DEVICE_ID_FILE);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is capped at 256 bytes: a 40-byte file gets a 40-byte buffer, a 1000-byte
            // file gets 256. An empty file gets a zero-length buffer, the read returns 0, and the
            // method returns "".
            byte[] buf = new byte[(int) Math.min(file.length(), 256)];
            // A single read is done with no loop, so only the bytes this call returns are decoded.
            int n = in.read(buf);
            // trim drops whitespace or a trailing newline around the stored text, so an edited
            // file still compares equal.
            return n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * 保存设备标识，失败时忽略
     */
    public static void saveDeviceID(String deviceId, Context context) {
        try {
            // writeByteArrayToFile creates the parent folder first and replaces any earlier
            // content. A failure leaves the old file, or no file, in place.
            FileUtils.writeByteArrayToFile(new File(DEVICE_ID_FILE), deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // SD 卡不可写时下次再生成
        }
    }

    /**
     * 生成新的设备标识（ANDROID_ID 与随机数的 MD5）并保存
     */
    public static String getDeviceId(Context context) {
        // Settings.Secure can return null here. It is then treated as "", so the hash input is
        // just the UUID.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The random UUID makes each call's hash different even on the same device with the same
        // ANDROID_ID.
        String deviceId = SecurityUtils.encodeByMD5((androidId == null ? "" : androidId) + UUID.randomUUID());
        // Saving happens before returning, and a failed save is swallowed, so the caller still
        // gets a usable value for this session.
        saveDeviceID(deviceId, context);
        return deviceId;
    }
}
