/*
 * Clock-in side of a day's attendance, mirroring OffWorkTimeInfo field for field with start-time
 * values. It exposes them through BaseTimeInfo so that both sides can be handled as one type.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

public class WorkTimeInfo implements BaseTimeInfo, Serializable {

    private long   startTime;

    private String startTimeStr;

    private long   lateTime;

    private String startTimeType;

    // 上班类型 汉字 如：正常，迟到，早退，旷工 等
    private String startTimeTypeStr;

    private long   stopClockTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public long getLateTime() {
        return lateTime;
    }

    public void setLateTime(long lateTime) {
        this.lateTime = lateTime;
    }

    public String getStartTimeType() {
        return startTimeType;
    }

    public void setStartTimeType(String startTimeType) {
        this.startTimeType = startTimeType;
    }

    public String getStartTimeTypeStr() {
        return startTimeTypeStr;
    }

    public void setStartTimeTypeStr(String startTimeTypeStr) {
        this.startTimeTypeStr = startTimeTypeStr;
    }

    public long getStopClockTime() {
        return stopClockTime;
    }

    public void setStopClockTime(long stopClockTime) {
        this.stopClockTime = stopClockTime;
    }

    /**
     * Returns true unconditionally; OffWorkTimeInfo returns false, which lets interface callers
     * tell the two apart.
     */
    @Override
    public boolean isToWork() {
        return true;
    }

    @Override
    public String getType() {
        return startTimeType;
    }

    @Override
    public String getTypeStr() {
        return startTimeTypeStr;
    }

    /**
     * Maps the interface's stop time to stopClockTime, whereas OffWorkTimeInfo maps it to
     * startClockTime.
     */
    @Override
    public long getStopTime() {
        return stopClockTime;
    }

    /**
     * Returns startTimeStr, a formatted string that is set separately from startTime and not
     * derived from it.
     */
    @Override
    public String getTimeStr() {
        return startTimeStr;
    }

    /**
     * Returns lateTime here but earlyTime on the clock-out side, so a caller reading
     * getFlexibleTime should check isToWork to know which one it got.
     */
    @Override
    public long getFlexibleTime() {
        return lateTime;
    }

}
