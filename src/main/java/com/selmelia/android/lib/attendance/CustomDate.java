package com.selmelia.android.lib.attendance;

import java.io.Serializable;

/**
 * One day of the attendance calendar: year, month (1-12), day of month, day of week (0 = Sunday)
 * and the attendance state drawn under the day.
 */
public class CustomDate implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No attendance mark. */
    public static final int STATE_NONE = 0;
    /** Attendance complete: a blue dot. */
    public static final int STATE_NORMAL = 1;
    /** Late, early, missing or other abnormal attendance: a red dot. */
    public static final int STATE_ABNORMAL = 2;

    public int year;
    public int month;
    public int day;
    public int week;
    public int state = STATE_NONE;

    public CustomDate() {
    }

    public CustomDate(int year, int month, int day) {
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = DateUtil.getWeekDayFromDate(year, month, day);
    }

    public CustomDate(int year, int month, int day, int state) {
        this(year, month, day);
        this.state = state;
    }

    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** True when both name the same calendar day. */
    public boolean isSameDay(CustomDate other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
