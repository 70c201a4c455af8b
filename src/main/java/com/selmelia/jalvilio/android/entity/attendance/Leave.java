/*
 * Serializable leave, outing or similar remark on a day: a type, a display name and a list of
 * remark lines, which may be null until set.
 */
package com.selmelia.jalvilio.android.entity.attendance;

import java.io.Serializable;
import java.util.List;

/**
 * 请假、外出等备注
 */
public class Leave implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;

    private String name;

    /**
     * May be null; no default list is created.
     */
    private List<String> remark;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRemark() {
        return remark;
    }

    public void setRemark(List<String> remark) {
        this.remark = remark;
    }

}
