/*
 * Serializable row holder that links a child to a class for one owning user, with string ids, the
 * class name and plain accessors that do no checks.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 孩子所在的班级，对应 my_child_in_class 表
 */
public class MyChildInClass implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The three ids pair one child with one class under one owner; all start null and nothing
     * checks that they are set.
     */
    private String ownerUserId;

    private String childId;

    private String classId;

    private String className;

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
