/*
 * Serializable holder for one child row of the owning user, with ids, the child's name and a head
 * icon URL, each behind a getter and setter that do nothing else.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 我的孩子，对应 child_list 表
 */
public class MyChildList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ownerUserId;

    private String childId;

    private String childName;

    /**
     * Icon URL kept as a plain string; it is not parsed or checked, and it is null until set.
     */
    private String headIconUrl;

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

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

}
