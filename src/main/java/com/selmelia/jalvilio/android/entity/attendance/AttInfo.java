/*
 * Plain bean for one clock-in or clock-out record: a long attendance date kept beside two
 * preformatted strings for the time and the weekday. The strings are set separately, so nothing
 * here keeps them consistent with the long.
 */
package com.selmelia.jalvilio.android.entity.attendance;

// 上下班 打卡 记录

public class AttInfo {

    private long   attendanceDate;
    private String timeStr;
    private String weekDayStr;

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(long attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getWeekDayStr() {
        return weekDayStr;
    }

    public void setWeekDayStr(String weekDayStr) {
        this.weekDayStr = weekDayStr;
    }
}
