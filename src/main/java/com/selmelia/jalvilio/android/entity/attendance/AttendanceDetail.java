/*
 * Serializable full attendance picture of one day: the day, the server's current time, a data
 * type, whether it is a rest day, the working times, clock records, leaves, a missed-clock hint
 * and the allowed clock places. Only the clock-record list starts as an empty list. The working
 * times, leaves, places and the missed-clock hint stay null until set, so a reader must check them
 * before use.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一天的考勤详情
 */
public class AttendanceDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The day this detail is for, as a long; it is set and read only through the accessors below.
     */
    private long attendanceDate;

    /** 服务器当前时间 */
    private long currTime;

    /**
     * A plain int with no meaning fixed here; it is passed through unchanged.
     */
    private int dataType;

    /** 是否休息日 */
    private boolean holiday;

    /** 上下班时间 */
    private List<TimeInfo> timeInfo;

    /** 打卡记录 */
    private List<ClockInfo> clockInfos = new ArrayList<ClockInfo>();

    /** 请假、外出等 */
    private List<Leave> leaves;

    /** 漏打卡提示 */
    private NoClock noClock;

    /** 考勤地点 */
    private List<Place> places;

    public long getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(long attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public long getCurrTime() {
        return currTime;
    }

    public void setCurrTime(long currTime) {
        this.currTime = currTime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public List<TimeInfo> getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(List<TimeInfo> timeInfo) {
        this.timeInfo = timeInfo;
    }

    public List<ClockInfo> getClockInfos() {
        return clockInfos;
    }

    public void setClockInfos(List<ClockInfo> clockInfos) {
        this.clockInfos = clockInfos;
    }

    public List<Leave> getLeaves() {
        return leaves;
    }

    public void setLeaves(List<Leave> leaves) {
        this.leaves = leaves;
    }

    public NoClock getNoClock() {
        return noClock;
    }

    public void setNoClock(NoClock noClock) {
        this.noClock = noClock;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

}
