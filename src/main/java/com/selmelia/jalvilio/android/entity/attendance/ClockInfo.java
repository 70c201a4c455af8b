/*
 * One clock record: place, times, state, remark, type and an attached ApplyInfo. State and type
 * are stored as strings but read back as ints. They are parsed on each call, with a fixed fallback
 * when the string is missing or not a number.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

// 班级打卡考勤信息 
public class ClockInfo implements Serializable {

    private String            attendanceTime;

    private String            clockPlace;

    private String            clockState;

    private String            clockStateName;

    private long              clockTime;

    private String            remark;

    private String              type;

    /**
     * Stored apart from the attendanceTime string, and neither setter derives one value from the
     * other.
     */
    private long              attendanceTimeLong;

    private long            attendanceRangeTime;

    private ApplyInfo       applyInfo;



    public String getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(String attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    public String getClockPlace() {
        return clockPlace;
    }

    public void setClockPlace(String clockPlace) {
        this.clockPlace = clockPlace;
    }

    /**
     * Parses the stored string on every call and falls back to 0 when it is null or not a whole
     * number. For example, "2" gives 2, while "x" prints a stack trace and gives 0.
     */
    public int getClockState() {
        int clockState = 0;
        if (this.clockState != null) {
            try {
                clockState = Integer.parseInt(this.clockState);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return clockState;
    }

    /**
     * Takes any string; it is only checked later, when getClockState parses it.
     */
    public void setClockState(String clockState) {
        this.clockState = clockState;
    }

    public String getClockStateName() {
        return clockStateName;
    }

    public void setClockStateName(String clockStateName) {
        this.clockStateName = clockStateName;
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Uses the same parsing as getClockState but defaults to 1, so a missing type and a type of
     * "1" can't be told apart here. For example, "3" gives 3, while " 3" with a leading space
     * fails to parse and gives 1.
     */
    public int getType() {
        int type = 1;
        
        if(this.type != null) {
            try {
                type = Integer.parseInt(this.type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
       
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getAttendanceTimeLong() {
        return attendanceTimeLong;
    }

    public void setAttendanceTimeLong(long attendanceTimeLong) {
        this.attendanceTimeLong = attendanceTimeLong;
    }

    public ApplyInfo getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(ApplyInfo applyInfo) {
        this.applyInfo = applyInfo;
    }

    public long getAttendanceRangeTime() {
        return attendanceRangeTime;
    }

    public void setAttendanceRangeTime(long attendanceRangeTime) {
        this.attendanceRangeTime = attendanceRangeTime;
    }
}
