/*
 * Serializable holder for one incoming friend request, with the request id, the receiving and
 * sending user ids, a display name, icon and phone, the verify message and two int fields, all
 * with plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 新的好友请求，对应 friend_request 表
 */
public class NewFriend implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Id of the request itself, distinct from both user ids below.
     */
    private String id;

    /** 接收请求的用户 */
    private String userId;

    /** 发出请求的用户 */
    private String fromFriUserId;

    private String name;

    private String headIconUrl;

    /**
     * Phone stored as text, neither formatted nor checked.
     */
    private String phone;

    /** 处理状态 */
    private int state;

    /** 验证消息 */
    private String verifyMessage;

    /**
     * Kept as an int rather than a boolean; it also reads 0 until set.
     */
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromFriUserId() {
        return fromFriUserId;
    }

    public void setFromFriUserId(String fromFriUserId) {
        this.fromFriUserId = fromFriUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns 0 when the state was never set, since the int field has no initializer; this class
     * names no values for it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
