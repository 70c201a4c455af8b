/*
 * Serializable entry in a school's contact list that may be either a department or a person. Both
 * kinds share one itemId and one itemName, and the hasChild flag tells them apart. toEtohUser
 * copies the id, the name and the head picture into a user.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 学校通讯录中的一项（部门或成员），对应 contact_school_member 表
 */
public class ContactSchoolMember implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The user who owns this list entry, kept apart from the itemId of the entry itself.
     */
    private String ownerUserId;

    private String schoolId;

    /** 所在部门 */
    private String deptId;

    /** 部门id或用户id */
    private String itemId;

    private String itemName;

    private String headUrl;

    /** 是否为部门（有下级） */
    private boolean hasChild;

    /** 显示名（备注名优先） */
    private String showName;

    /**
     * Set separately from showName; nothing here keeps the flag and the name in step.
     */
    private boolean hasRemark;

    /**
     * The member as a user, for the menus that open or select users.
     */
    public EtohUser toEtohUser() {
        EtohUser user = new EtohUser();
        // itemId is copied whatever hasChild says, so calling this on a department yields a user
        // whose id is a department id.
        user.setUserId(itemId);
        user.setName(itemName);
        // Only these three fields are carried over; showName, deptId and the remark flag are
        // dropped.
        user.setHeadIconUrl(headUrl);
        return user;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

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

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public boolean isHasRemark() {
        return hasRemark;
    }

    public void setHasRemark(boolean hasRemark) {
        this.hasRemark = hasRemark;
    }

}
