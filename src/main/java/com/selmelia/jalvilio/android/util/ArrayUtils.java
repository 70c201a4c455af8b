/*
 * Copies an array into a new ArrayList so callers can add or remove, which the fixed-size
 * Arrays.asList view would refuse.
 */
package com.selmelia.jalvilio.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数组工具。
 */
public abstract class ArrayUtils {

    /**
     * 数组转为可修改的列表，null 得空列表
     */
    public static <T> List<T> toListT(T[] array) {
        if (array == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(Arrays.asList(array));
    }
}
