/*
 * Splits a list into consecutive batches of at most size elements, each copied into its own
 * ArrayList rather than kept as a subList view; a null list or a non-positive size yields no
 * batches.
 */
package com.selmelia.jalvilio.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具。
 */
public abstract class CollectionUtils {

    /**
     * 按 size 分批，如 1200 个元素、size 500 得 500、500、200 三批；null 或空表得空列表
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<List<T>>();
        if (list == null || size <= 0) {
            return result;
        }
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }
}
