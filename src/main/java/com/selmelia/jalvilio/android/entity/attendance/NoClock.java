/*
 * Serializable hint that a clock-in or clock-out was missed: the day, a numeric type with its
 * display text, and a time as display text.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

/**
 * 漏打卡提示
 */
public class NoClock implements Serializable {
    private static final long serialVersionUID = 1L;

    private long attendanceDate;

    /**
     * Numeric form of the kind of clock missed; typeStr carries its display text and nothing here
     * keeps the two in step.
     */
    private int type;

    /** 上班、下班 */
    private String typeStr;

    private String timeStr;

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(long attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

}
