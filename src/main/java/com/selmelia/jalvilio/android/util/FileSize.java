/*
 * Formats a byte count as text in B, KB, MB or GB, using 1024 steps and at most two decimals.
 */
package com.selmelia.jalvilio.android.util;

import java.text.DecimalFormat;

/**
 * 文件大小显示。
 */
public abstract class FileSize {

    /**
     * 字节数显示为 B、KB、MB、GB，保留两位小数，如 1536 得 "1.5KB"
     */
    public static String format(long size) {
        // The "#.##" pattern drops trailing zeros, so 1024 bytes shows as "1KB" and 1536 as
        // "1.5KB".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            // Sizes under 1024, including 0 and negative values, are printed as whole bytes, for
            // example "1023B".
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // GB is the largest unit, so a size of 1024 GB or more prints as a number like "2048GB".
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
