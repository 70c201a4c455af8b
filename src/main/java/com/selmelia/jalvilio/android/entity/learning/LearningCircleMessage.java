/*
 * Serializable bean for a learning-circle message. It pairs the sender's own text, voice, share
 * type and time with the top-prefixed fields that describe a top item. Apart from status, which
 * starts at MessageStatusEnum.RECEIVED's value, every field starts at Java's default and is filled
 * only through setters.
 */
package com.selmelia.jalvilio.android.entity.learning;

import com.selmelia.jalvilio.android.enums.MessageStatusEnum;

import java.io.Serializable;

public class LearningCircleMessage implements Serializable {

    /**
     * Pinned serial version; instances serialized under this value deserialize only while it stays
     * unchanged.
     */
    private static final long serialVersionUID = 11042601444103989L;

    /**
     * The class declares no equals or hashCode, so two messages with the same id are still
     * different objects in sets and maps.
     */
    private String id;
    // 顶置信息ID
    private String topId;
    // 顶置信息 文字
    private String topWords;
    // 顶置信息 图片
    private String topPics;
    // 顶置信息 语音
    private String topSounds;
    // 顶置信息文档名称
    private String topDocName;
    // 顶置信息文档类型 N
    private int topDocType;
    // 顶置信息网页标题
    private String topWebTitle;
    // 顶置信息 分享类型 N
    private int topShareType;
    // 用户
    private String userId;
    // 用户实名
    private String realName;
    // 头像url
    private String headIconUrl;
    // 文字
    private String words;
    // 语音
    private String sounds;
    // 语音时长
    private int timeLength;
    // 业务类型 N
    private int shareType;
    // 时间
    private long creationTime;
    // 状态，默认为已接收
    private int status = MessageStatusEnum.RECEIVED.getValue();
    /**
     * Set separately from userId; nothing in this class links the owner to the sender.
     */
    private String ownerUserId;

    /**
     * super() only runs Object's constructor; the status initializer runs as part of this
     * construction.
     */
    public LearningCircleMessage() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    /**
     * A raw int with no validation; it reads 0 until set.
     */
    public int getTopShareType() {
        return topShareType;
    }

    public void setTopShareType(int topShareType) {
        this.topShareType = topShareType;
    }

    public String getTopWords() {
        return topWords;
    }

    public void setTopWords(String topWords) {
        this.topWords = topWords;
    }

    public String getTopPics() {
        return topPics;
    }

    public void setTopPics(String topPics) {
        this.topPics = topPics;
    }

    public String getTopSounds() {
        return topSounds;
    }

    public void setTopSounds(String topSounds) {
        this.topSounds = topSounds;
    }

    public String getTopDocName() {
        return topDocName;
    }

    public void setTopDocName(String topDocName) {
        this.topDocName = topDocName;
    }

    /**
     * Like topShareType, an unchecked int that reads 0 until set.
     */
    public int getTopDocType() {
        return topDocType;
    }

    public void setTopDocType(int topDocType) {
        this.topDocType = topDocType;
    }

    public String getTopWebTitle() {
        return topWebTitle;
    }

    public void setTopWebTitle(String topWebTitle) {
        this.topWebTitle = topWebTitle;
    }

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

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    /**
     * Reads 0 when no voice length was set.
     */
    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Returns the RECEIVED value until setStatus runs, even on an otherwise empty message.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int, including one that matches no MessageStatusEnum value.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

}
