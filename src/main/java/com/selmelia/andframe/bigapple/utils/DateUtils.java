package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to text and back, in the fixed formats the database columns use.
 */
public abstract class DateUtils {

    /** Milliseconds: the format of {@link #date2String(Date)}. */
    public static final String PATTERN_MILLISECOND = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Seconds: the format of {@link #date2StringBySecond(Date)} and {@link #string2DateTime(String)}. */
    public static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats to {@value #PATTERN_MILLISECOND}, e.g. "2016-03-01 08:05:09.042".
     *
     * @return null for a null date
     */
    public static String date2String(Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN_MILLISECOND, Locale.US).format(date);
    }

    /**
     * Formats to {@value #PATTERN_SECOND}, e.g. "2016-03-01 08:05:09".
     *
     * @return null for a null date
     */
    public static String date2StringBySecond(Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN_SECOND, Locale.US).format(date);
    }

    /**
     * Parses text in {@value #PATTERN_SECOND}.
     *
     * @return null for null, empty or unreadable text
     */
    public static Date string2DateTime(String str) {
        return string2Date(str, PATTERN_SECOND);
    }

    /**
     * Parses text in the given {@link SimpleDateFormat} pattern.
     *
     * @return null for null, empty or unreadable text
     */
    public static Date string2Date(String str, String pattern) {
        if (Validators.isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
