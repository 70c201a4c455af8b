/*
 * Serializable group of one kind of attendance anomaly: its name and the attendance records that
 * fall under it.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤统计中的一类异常及其记录
 */
public class AttAbnormalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * No default list is created, so this stays null until set.
     */
    private List<AttInfo> attInfos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AttInfo> getAttInfos() {
        return attInfos;
    }

    public void setAttInfos(List<AttInfo> attInfos) {
        this.attInfos = attInfos;
    }

}
