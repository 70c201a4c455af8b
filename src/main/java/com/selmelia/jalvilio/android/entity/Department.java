/*
 * Serializable pair of a department id and its name, each a plain string that stays null until
 * set, with no checking or logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 学校通讯录中的部门
 */
public class Department implements Serializable {
    private static final long serialVersionUID = 1L;

    private String deptId;

    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

}
