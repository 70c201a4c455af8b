/*
 * Serializable holder for one class row of the owning user, with the class id, name and head
 * image; plain accessors only, with no validation or defaults.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 我的班级，对应 clazz_list 表
 */
public class MyClazzList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ownerUserId;

    /**
     * Class id as a string; the class defines no equals or hashCode, so two rows with the same id
     * are still different objects to collections.
     */
    private String classId;

    private String className;

    /** 班级头像 */
    private String classHead;

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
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

    public String getClassHead() {
        return classHead;
    }

    public void setClassHead(String classHead) {
        this.classHead = classHead;
    }

}
