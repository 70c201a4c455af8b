/*
 * Holds the saved login of one account and turns it into a ContentValues row for the login_user
 * table through toContentValues. The column-name constants are the keys used there, so they must
 * match the table's columns wherever the table is created or read. loginMode and authCode live
 * only in the object and are not part of the row.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class LoginUser implements Serializable {
    private static final long serialVersionUID = -4481445906895391614L;

    /**
     * These are the values for loginMode; new instances use PWD_MODE.
     */
    public static final int FAST_MODE = 1;
    public static final int PWD_MODE = 0;

    public static final String TABLE_NAME = "login_user";

    public static final String REGION_ID = "region_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String CREATION_TIME = "creation_time";
    public static final String MODIFY_TIME = "modify_time";

    private String regionId;
    private String username;
    private String password;
    private int loginMode = PWD_MODE;// 默认密码登录模式

    private boolean autoLogin;
    private Date creationTime;
    private Date modifyTime;
    private String authCode;

    public LoginUser() {
    }

    /**
     * Sets only username and password; regionId and both dates stay null, so toContentValues fills
     * the dates with the current time.
     */
    public LoginUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Builds a fresh ContentValues on each call; a null regionId, username or password is put as a
     * null value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(REGION_ID, regionId);
        values.put(USERNAME, username);
        values.put(PASSWORD, password);
        // autoLogin goes in as a Boolean; how the database stores it depends on the table.
        values.put(AUTO_LOGIN, autoLogin);
        // A missing creation or modify time is replaced by the moment of the call, so two calls on
        // the same object can give different times. The field itself stays null.
        values.put(CREATION_TIME, DateUtils
                .date2StringBySecond(creationTime == null ? new Date() : creationTime));
        values.put(MODIFY_TIME, DateUtils
                .date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        return values;
    }
}
