/*
 * Serializable pair of an owner user id and a version string for that owner's class list, with
 * plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 我的班级列表的版本，对应 clazz_list_version 表
 */
public class MyClazzListVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ownerUserId;

    /**
     * Kept as a string, so any comparison of versions is left to the caller.
     */
    private String version;

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
