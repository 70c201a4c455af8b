/*
 * Pairs a user with one friend as a row of the friend table, with a hash value and an optional
 * remark name. toContentValues writes the four columns listed by getAllColumns under the same
 * names, and no field is checked, so null ids are written as given.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

/**
 * 好友双方关系实体
 */
public class Friend {
    /** 好友关系表名 */
    public static final String TABLE_NAME = "friend";

    public static final String USER_ID = "user_id";
    public static final String FRIEND_USER_ID = "friend_user_id";
    public static final String FRIEND_HASH = "friend_hash";
    public static final String REMARK_NAME = "remark_name";

    private String userId;
    private String friendUserId;
    private String friendHash;
    private String remarkName;

    public Friend() {
    }

    /**
     * Unlike the other constructors, takes no hash and sets friendHash to a fixed 32-character
     * constant; remarkName stays null.
     */
    public Friend(String userId, String friendUserId) {
        this.userId = userId;
        this.friendUserId = friendUserId;
        this.friendHash = "00000000000000000000000000000000";
    }

    public Friend(String userId, String friendUserId, String friendHash) {
        this.userId = userId;
        this.friendUserId = friendUserId;
        this.friendHash = friendHash;
    }

    public Friend(String userId, String friendUserId, String friendHash, String remarkName) {
        this.userId = userId;
        this.friendUserId = friendUserId;
        this.friendHash = friendHash;
        this.remarkName = remarkName;
    }

    /**
     * Same four columns as the keys written by toContentValues, so a query projection and an
     * insert stay in step.
     */
    public static String[] getAllColumns() {
        return new String[] { USER_ID, FRIEND_USER_ID, FRIEND_HASH, REMARK_NAME };
    }

    /**
     * remarkName is put even when null, so an insert from the two- or three-argument constructor
     * stores null in remark_name.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(FRIEND_USER_ID, friendUserId);
        values.put(FRIEND_HASH, friendHash);
        values.put(REMARK_NAME, remarkName);
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

}
