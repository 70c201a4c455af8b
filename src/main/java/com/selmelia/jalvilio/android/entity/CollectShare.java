/*
 * Serializable model of one saved item: who posted it, its text, pictures, sound length, source
 * and times, plus two int codes for where it came from and what kind it is. It has no logic of its
 * own, and every field is set and read as is.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 我的收藏，对应 collect_share 表
 */
public class CollectShare implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    /** 被收藏内容的发布者 */
    private String userId;

    private String avatarUrl;

    private String content;

    /** 收藏来源 */
    private int fromType;

    private String picTip;

    /**
     * All picture addresses sit in one String. This class does not split or parse it, so its
     * format is set by whoever fills it.
     */
    private String picUrls;

    /** 内容类型 */
    private int resType;

    /**
     * A long that stays 0 when it is never set; no unit is fixed here.
     */
    private long soundTimeLength;

    /**
     * sourceId and sourceName are independent fields, and nothing checks that they name the same
     * source.
     */
    private String sourceId;

    private String sourceName;

    private String title;

    /**
     * Held as a long rather than a Date, so turning it into a time is left to callers; it is 0
     * when unset.
     */
    private long creationTime;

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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

    public String getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public long getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(long soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

}
