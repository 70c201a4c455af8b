/*
 * Common view over a clock-in or clock-out time, so callers can handle both alike and tell them
 * apart with isToWork.
 */
package com.selmelia.jalvilio.android.entity.attendance;

public interface BaseTimeInfo {

    public boolean isToWork();

    // 上班类型
    public String getType();

    // 上班类型 汉字 如：正常，迟到，早退，旷工 等
    public String getTypeStr();

    public long getStopTime();

    public String getTimeStr();

    public long getFlexibleTime();
}
