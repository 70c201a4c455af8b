/*
 * Serializable single count in the attendance statistics: a name, the count as display text and a
 * percentage held as a whole number.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;

/**
 * 考勤统计中的一项计数
 */
public class AttCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Already formatted for display; no number is parsed from it here.
     */
    private String numStr;

    /** 百分比 */
    private int percentageInt;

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

    public int getPercentageInt() {
        return percentageInt;
    }

    public void setPercentageInt(int percentageInt) {
        this.percentageInt = percentageInt;
    }

}
