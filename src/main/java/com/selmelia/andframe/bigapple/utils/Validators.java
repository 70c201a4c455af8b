package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks on values: emptiness of strings, collections, maps and arrays, and whether a string is a
 * number.
 */
public abstract class Validators {

    /** Digits only, no sign, no decimal point: what {@link Long#valueOf(String)} reads back. */
    private static final Pattern NUMBER = Pattern.compile("[0-9]+");

    /**
     * A string is empty when it is null or has no characters.
     *
     * @param str the string, may be null
     * @return true when null or of length 0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * A collection is empty when it is null or holds no element.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A map is empty when it is null or holds no entry.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * An array is empty when it is null or of length 0.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Whether the string is a whole number written with digits only (no sign, no decimal point).
     *
     * @param str the string, may be null
     * @return false for null or empty strings
     */
    public static boolean isNumber(String str) {
        return !isEmpty(str) && NUMBER.matcher(str).matches();
    }
}
