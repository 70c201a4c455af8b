/*
 * Carries one comment or reply on a post as a Serializable value, with no database mapping in this
 * class. Four constructors fill different subsets of the fields, and commentRemarkName and
 * replyRemarkName are filled only by their setters, so callers building an object must pick the
 * overload that covers the fields they need.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/***
 * 
 * 评论、回复
 */

public class GroupComment implements Serializable {
    private static final long serialVersionUID = 4508960622206427516L;

    private String id;/* 评论Id */

    private String topId;/* 所属帖子Id */

    private String userId;/* 评论人用户ID */

    private String realName;/* 评论人姓名 */

    private String replyUserId;/* 回复人用户ID,仅回复评论的时候有,对某人的回复 */

    private String replyName;/* 回复人姓名,仅回复评论的时候有, 对某人的回复 */

    private String words;/* 评论内容 */

    private String sounds;/* 评论语音 */

    private int timeLength;// 语音时长

    private String commentRemarkName;// 评论者的备注名

    private String replyRemarkName;// 回复者的留注名

    private String headIconUrl;// 用户头像路径

    /**
     * A primitive, so it reads 0 until set, while its getter and setter work with a boxed Long.
     */
    private long creationTime;// 评论时间

    public GroupComment() {

    }

    /**
     * Leaves topId, headIconUrl and creationTime unset, so getCreationTime returns 0.
     */
    public GroupComment(String id, String userId, String realName, String replyUserId, String replyName, String words, String sounds, int timeLength) {
        this.id = id;
        this.userId = userId;
        this.realName = realName;
        this.replyUserId = replyUserId;
        this.replyName = replyName;
        this.words = words;
        this.sounds = sounds;
        this.timeLength = timeLength;
    }

    /**
     * Same as the eight-argument form plus topId; headIconUrl and creationTime stay unset.
     */
    public GroupComment(String id, String topId, String userId, String realName, String replyUserId, String replyName, String words, String sounds, int timeLength) {
        this.id = id;
        this.topId = topId;
        this.userId = userId;
        this.realName = realName;
        this.replyUserId = replyUserId;
        this.replyName = replyName;
        this.words = words;
        this.sounds = sounds;
        this.timeLength = timeLength;
    }

    /**
     * Adds headIconUrl and creationTime after timeLength but leaves topId null.
     */
    public GroupComment(String id, String userId, String realName, String replyUserId, String replyName, String words, String sounds, int timeLength, String headIconUrl, long creationTime) {
        this.id = id;
        this.userId = userId;
        this.realName = realName;
        this.replyUserId = replyUserId;
        this.replyName = replyName;
        this.words = words;
        this.sounds = sounds;
        this.timeLength = timeLength;
        this.headIconUrl = headIconUrl;
        this.creationTime = creationTime;
    }

    /**
     * Takes every field but the two remark names; here timeLength comes last, after creationTime,
     * unlike the other constructors, so arguments must follow this order.
     */
    public GroupComment(String id, String topId, String userId, String realName, String replyUserId, String replyName, String words, String sounds, String headIconUrl, long creationTime,
            int timeLength) {
        super();
        this.id = id;
        this.topId = topId;
        this.userId = userId;
        this.realName = realName;
        this.replyUserId = replyUserId;
        this.replyName = replyName;
        this.words = words;
        this.sounds = sounds;
        this.headIconUrl = headIconUrl;
        this.creationTime = creationTime;
        this.timeLength = timeLength;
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

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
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

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getCreationTime() {
        return creationTime;
    }

    /**
     * The argument is unboxed on assignment, so passing null throws NullPointerException and keeps
     * the old value.
     */
    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getCommentRemarkName() {
        return commentRemarkName;
    }

    public void setCommentRemarkName(String commentRemarkName) {
        this.commentRemarkName = commentRemarkName;
    }

    public String getReplyRemarkName() {
        return replyRemarkName;
    }

    public void setReplyRemarkName(String replyRemarkName) {
        this.replyRemarkName = replyRemarkName;
    }

}
