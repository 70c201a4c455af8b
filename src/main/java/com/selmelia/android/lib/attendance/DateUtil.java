package com.selmelia.android.lib.attendance;

import java.util.Calendar;

/**
 * Calendar arithmetic for the attendance month grid (months 1-12, weeks starting on Sunday).
 */
public class DateUtil {

    /** Days in the month. */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Day of week of the date, 0 = Sunday .. 6 = Saturday. */
    public static int getWeekDayFromDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Rows (weeks) the month of the given time needs in a grid of weeks starting on Sunday: 4, 5
     * or 6. A time of 0 or less means now.
     */
    public static int getMonthRows(long time) {
        Calendar c = Calendar.getInstance();
        if (time > 0) {
            c.setTimeInMillis(time);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        return getMonthRows(year, month);
    }

    public static int getMonthRows(int year, int month) {
        int cells = getWeekDayFromDate(year, month, 1) + getMonthDays(year, month);
        return (cells + 6) / 7;
    }

    /** The date of the given time as a CustomDate. */
    public static CustomDate getDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
