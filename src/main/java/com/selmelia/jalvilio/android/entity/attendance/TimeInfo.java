/*
 * Pairs the clock-in and clock-out info for one day. Both fields start null and are set
 * independently, so a caller may find either half missing.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

public class TimeInfo implements Serializable {

    // 上班打卡信息
    private WorkTimeInfo workTimeInfo;

    // 下班打卡信息
    private OffWorkTimeInfo offWorkTimeInfo;

    public WorkTimeInfo getWorkTimeInfo() {
        return workTimeInfo;
    }

    public void setWorkTimeInfo(WorkTimeInfo workTimeInfo) {
        this.workTimeInfo = workTimeInfo;
    }

    public OffWorkTimeInfo getOffWorkTimeInfo() {
        return offWorkTimeInfo;
    }

    public void setOffWorkTimeInfo(OffWorkTimeInfo offWorkTimeInfo) {
        this.offWorkTimeInfo = offWorkTimeInfo;
    }

}
