/*
 * Holds the state of one attendance calendar: two timestamps, per-day info and a list of dates.
 * Callers fill these and read them back through the getters.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import com.selmelia.android.lib.attendance.CustomDate;

import java.util.ArrayList;
import java.util.List;

public class AttCalEntity {

    private long                   currDate;
    // 当前服务器时间
    private long                   currServerDate;
    /**
     * Both lists start empty and have no setters. getDayInfos and getDates return these same list
     * objects, so callers add to them directly.
     */
    private List<AttCalDayInfo>    dayInfos = new ArrayList<AttCalDayInfo>();
    private List<CustomDate>       dates    = new ArrayList<CustomDate>();

    public List<AttCalDayInfo> getDayInfos() {
        return dayInfos;
    }

    public List<CustomDate> getDates() {
        return dates;
    }

    public long getCurrDate() {
        return currDate;
    }

    public void setCurrDate(long currDate) {
        this.currDate = currDate;
    }

    public long getCurrServerDate() {
        return currServerDate;
    }

    public void setCurrServerDate(long currServerDate) {
        this.currServerDate = currServerDate;
    }

}
