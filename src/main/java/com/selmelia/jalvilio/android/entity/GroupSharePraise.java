/*
 * Serializable record of one praise on a class-circle share: who gave it, their real and remark
 * names, an order number, a time, an avatar and the topId and groupId strings.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 班级圈分享的一个赞
 */
public class GroupSharePraise implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;

    /** 真实姓名 */
    private String realName;

    /** 备注名 */
    private String remakName;

    /**
     * An int that defaults to 0; this class does not order praises by it.
     */
    private int sequence;

    /**
     * A time as a long, 0 when unset; no unit is fixed here.
     */
    private long creationTime;

    private String headIconUrl;

    /**
     * topId and groupId are set separately and never checked against each other.
     */
    private String topId;

    private String groupId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRemakName() {
        return remakName;
    }

    public void setRemakName(String remakName) {
        this.remakName = remakName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
