/*
 * Serializable calendar cell for one day: whether it is a rest day, its working times, its clock
 * records and its leave or outing remarks. The clock and remark lists start empty, so their
 * getters return a list unless a setter was given null. The working-time list has no default and
 * can be null.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤日历中一天的考勤
 */
public class AttCalDayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 是否休息日 */
    private boolean holiday;

    /** 上下班时间 */
    private List<TimeInfo> timeInfo;

    /** 打卡记录 */
    private List<ClockInfo> clockInfos = new ArrayList<ClockInfo>();

    /** 请假、外出等 */
    private List<Leave> remarks = new ArrayList<Leave>();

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

    public List<Leave> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<Leave> remarks) {
        this.remarks = remarks;
    }

}
