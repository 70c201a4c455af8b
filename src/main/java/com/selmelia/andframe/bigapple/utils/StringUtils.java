package com.selmelia.andframe.bigapple.utils;

import java.util.Iterator;

/**
 * String helpers.
 */
public abstract class StringUtils {

    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Joins the remaining elements of the iterator with the separator; null elements become empty
     * strings.
     *
     * @return null for a null iterator
     */
    public static String join(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj != null) {
                sb.append(obj);
            }
            if (iterator.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
