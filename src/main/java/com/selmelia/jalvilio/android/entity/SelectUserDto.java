/*
 * Serializable holder for one identity that a single account can log in as, with a sequence
 * number, user id, UserType, real name, icon, password and two int flags, all behind plain
 * accessors with no checks.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.jalvilio.android.enums.UserType;
import java.io.Serializable;

/**
 * 一个账号下可选择登录的身份
 */
public class SelectUserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 身份序号 */
    private int sequence;

    private String userId;

    /** 身份类型 */
    private UserType userType;

    /**
     * Real name and icon URL are plain strings, null until set.
     */
    private String realName;

    private String iconUrl;

    private String password;

    /** 是否已设置密码 */
    private int passwordSet;

    /** 是否已同步（合并） */
    private int isSync;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Null until set; no default UserType is chosen.
     */
    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns an int flag rather than a boolean, 0 when it was never set; the values it takes are
     * whatever the caller sets.
     */
    public int getPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(int passwordSet) {
        this.passwordSet = passwordSet;
    }

    /**
     * Same int-flag form as passwordSet; it also defaults to 0.
     */
    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

}
