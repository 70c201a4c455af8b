/*
 * Serializable node of the contact tree built on BaseMenuDto, with a school id, a department id, a
 * display name, and the departments and users under it, each with plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录中的一个学校（或部门）及其下的部门和成员
 */
public class SchoolContactElement extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String schoolId;

    private String deptId;

    /** 显示名称 */
    private String viewName;

    /**
     * Child departments; null until set rather than an empty list, so callers must check before
     * iterating.
     */
    private List<Department> deptList;

    private List<EtohUser> userList;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public List<Department> getDeptList() {
        return deptList;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * object.
     */
    public void setDeptList(List<Department> deptList) {
        this.deptList = deptList;
    }

    public List<EtohUser> getUserList() {
        return userList;
    }

    public void setUserList(List<EtohUser> userList) {
        this.userList = userList;
    }

}
