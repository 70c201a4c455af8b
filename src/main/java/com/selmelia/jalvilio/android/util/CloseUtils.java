/*
 * Closes a resource if present and swallows any IOException from close, so it can sit in finally
 * blocks without masking an earlier exception.
 */
package com.selmelia.jalvilio.android.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流等资源，忽略 null 与关闭时的异常。
 */
public abstract class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // 关闭失败不影响结果
        }
    }
}
