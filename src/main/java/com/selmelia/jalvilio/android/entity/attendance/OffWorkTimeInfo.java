/*
 * Clock-out side of a day's attendance. It exposes its end-time fields through its own getters and
 * also through BaseTimeInfo, so code that holds only the interface can still read them.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

public class OffWorkTimeInfo implements BaseTimeInfo, Serializable {

    private long   endTime;

    private String endTimeStr;

    private long   earlyTime;

    private String endTimeType;

 // 下班类型 汉字 如：正常，迟到，早退，旷工 等
    private String endTimeTypeStr;

    private long   startClockTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public long getEarlyTime() {
        return earlyTime;
    }

    public void setEarlyTime(long earlyTime) {
        this.earlyTime = earlyTime;
    }

    public String getEndTimeType() {
        return endTimeType;
    }

    public void setEndTimeType(String endTimeType) {
        this.endTimeType = endTimeType;
    }

    public String getEndTimeTypeStr() {
        return endTimeTypeStr;
    }

    public void setEndTimeTypeStr(String endTimeTypeStr) {
        this.endTimeTypeStr = endTimeTypeStr;
    }

    public long getStartClockTime() {
        return startClockTime;
    }

    public void setStartClockTime(long startClockTime) {
        this.startClockTime = startClockTime;
    }

    /**
     * Always false; this is how interface callers tell this type apart from WorkTimeInfo, whose
     * isToWork returns true.
     */
    @Override
    public boolean isToWork() {
        // 是否是上班信息
        return false;
    }

    /**
     * getType and getTypeStr return endTimeType and endTimeTypeStr, the same values as this
     * class's own getters.
     */
    @Override
    public String getType() {
        return endTimeType;
    }

    @Override
    public String getTypeStr() {
        return endTimeTypeStr;
    }

    /**
     * The interface's stop time maps to startClockTime, not to endTime. The matching WorkTimeInfo
     * method returns stopClockTime instead.
     */
    @Override
    public long getStopTime() {
        return startClockTime;
    }

    @Override
    public String getTimeStr() {
        return endTimeStr;
    }

    /**
     * Returns earlyTime, where the clock-in side returns lateTime, so the meaning of this value
     * depends on isToWork.
     */
    @Override
    public long getFlexibleTime() {
        return earlyTime;
    }

}
