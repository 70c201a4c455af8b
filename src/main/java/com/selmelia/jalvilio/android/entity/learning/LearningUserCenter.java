/*
 * Serializable bean for one post, carrying author, text, picture ids, voice, document and web-link
 * fields, along with creation time, share type and owner id. Its fields follow LearningCircle's
 * but leave out picture and voice paths, status, comment and praise data, the local-data flag and
 * share source, so it cannot hold those values. Every accessor is a plain get or set.
 */
package com.selmelia.jalvilio.android.entity.learning;

import java.io.Serializable;

public class LearningUserCenter implements Serializable {

    /**
     * Its own serial version, separate from LearningCircle's; changing it stops copies serialized
     * earlier from being read back.
     */
    private static final long serialVersionUID = 3171051010362654L;

    /**
     * No constructor is declared, so the implicit one leaves strings null and numbers 0.
     */
    private String id;

    // 发表人
    private String userId;

    // 用户实名
    private String realName;

    // 头像url
    private String headIconUrl;

    // 文字
    private String words;

    // 图片ID
    private String pics;

    // 图片数量 N
    private String picsTip;

    // 语音ID
    private String sounds;

    // 语音时长 N
    private int timeLength;

    // 文档ID
    private String docId;

    // 文档名称
    private String docName;

    // 文档类型 N
    private int docType;

    // 文档大小
    private String docSize;

    // 文档路径
    private String docPath;

    // 网页封面
    private String webCoverPic;

    // 网页标题
    private String webTitle;

    // 网页说明
    private String webRemark;

    // 网页路径
    private String webUrl;

    // 网页参数
    private String webParam;

    // 创建时间 N
    private long creationTime;

    // 分享类型 N
    private int shareType;

    /**
     * Set independently of userId; this class never compares the two or derives one from the
     * other.
     */
    private String ownerUserId;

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

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    /**
     * A String, so any count in it must be parsed by the caller.
     */
    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    /**
     * An int that reads 0 when unset, with no unit enforced here.
     */
    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Unchecked int; it reads 0 when no document type was set.
     */
    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    /**
     * Kept as text rather than a number, so its format comes from whoever sets it.
     */
    public String getDocSize() {
        return docSize;
    }

    public void setDocSize(String docSize) {
        this.docSize = docSize;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public String getWebCoverPic() {
        return webCoverPic;
    }

    public void setWebCoverPic(String webCoverPic) {
        this.webCoverPic = webCoverPic;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getWebRemark() {
        return webRemark;
    }

    public void setWebRemark(String webRemark) {
        this.webRemark = webRemark;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * An opaque string passed through unchanged.
     */
    public String getWebParam() {
        return webParam;
    }

    public void setWebParam(String webParam) {
        this.webParam = webParam;
    }

    /**
     * Reads 0 until set; this class does not fill in the current time.
     */
    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Any int is accepted; nothing here checks it against a known set of share types.
     */
    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

}
