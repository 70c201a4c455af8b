/*
 * Carries a class group's attendance statistics: its name, a date, and three lists for counts,
 * remark counts and abnormal entries. Every list starts as an empty ArrayList, so a freshly built
 * object never returns null from its list getters.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级考勤 统计
 */
public class AttendanceStatistics {

    private String                 groupName;

    private List<AttCount>         attCounts       = new ArrayList<AttCount>();

    private List<AttRemarkCount>   attRemarkCounts = new ArrayList<AttRemarkCount>();

    private List<AttAbnormalInfo>  attAbnormalInfos = new ArrayList<AttAbnormalInfo>();

    private long                   currDate;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AttCount> getAttCounts() {
        return attCounts;
    }

    /**
     * Keeps the passed list itself rather than a copy, and the other two list setters do the same.
     * Passing null makes the matching getter return null afterwards.
     */
    public void setAttCounts(List<AttCount> attCounts) {
        this.attCounts = attCounts;
    }

    public List<AttRemarkCount> getAttRemarkCounts() {
        return attRemarkCounts;
    }

    public void setAttRemarkCounts(List<AttRemarkCount> attRemarkCounts) {
        this.attRemarkCounts = attRemarkCounts;
    }

    public List<AttAbnormalInfo> getAttAbnormalInfos() {
        return attAbnormalInfos;
    }

    public void setAttAbnormalInfos(List<AttAbnormalInfo> attAbnormalInfos) {
        this.attAbnormalInfos = attAbnormalInfos;
    }

    public long getCurrDate() {
        return currDate;
    }

    public void setCurrDate(long currDate) {
        this.currDate = currDate;
    }

}
