/*
 * Serializable single remark count in the statistics, such as leave or outings: a name, the count
 * as display text and a flag that says whether details can be opened.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

/**
 * 考勤统计中的一项备注计数（请假、外出等）
 */
public class AttRemarkCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String numStr;

    /** 1：可查看明细 */
    private int flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumStr() {
        return numStr;
    }

    public void setNumStr(String numStr) {
        this.numStr = numStr;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
