/*
 * Reads, sets and clears single bits of an int by zero-based index, and returns an all-ones or
 * all-zero value.
 */
package com.selmelia.jalvilio.android.util;

public class BinaryControlUtils {

    /**
     * 获取位值
     */
    public static boolean value_get(int target, int index) {
        // Example: target 5 (binary 101) gives true at index 2 and false at index 1.
        return (target >> index & 0x01) == 1;
    }

    /**
     * 设置位值
     */
    public static int value_set(int target, int index, boolean value) {
        return value ? (target | (1 << index)) : (target & (~(1 << index)));
    }

    /**
     * 设置所有位不累加
     */
    public static int value_set_all(boolean value) {
        return value ? 0xffffffff : 0x0;
    }
}
