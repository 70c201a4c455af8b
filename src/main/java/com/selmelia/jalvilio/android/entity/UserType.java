/*
 * Serializable group of contact members that share one type, with an int type code, a display name
 * and the list of users, all with plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级通讯录中的一类成员（老师、学生、家长）及其成员列表；not the enum enums.UserType.
 */
public class UserType implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 成员类型，见enums.UserType */
    private int ownerType;

    private String ownerName;

    /**
     * Members of this group; null until set, and stored by reference as given.
     */
    private List<EtohUser> userList;

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<EtohUser> getUserList() {
        return userList;
    }

    public void setUserList(List<EtohUser> userList) {
        this.userList = userList;
    }

}
