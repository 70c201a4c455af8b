/*
 * Holds one comment in a learning circle: the commenter's identity fields, an optional reply
 * target, and a text or sound payload with its length and creation time. The setters fill it field
 * by field, and toJsonString turns it into a JSON object string. toJsonString reads the fields at
 * call time, so it reflects only values set before the call. Being Serializable, an instance can
 * be passed whole between components.
 */
package com.selmelia.jalvilio.android.dto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

public class LearningCircleCommentDto implements Serializable{
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4508960622206427516L;
    private String commentId;
    private String topId;
    private String userId;
    private String realName;
    private String headIconUrl;
    private String showName;
    private String replyUserId;
    private String replyName;
    private String replyShowName;
    private String words;
    private String sounds;
    private int timeLength;
    private long creationTime;
    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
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

    public String getReplyShowName() {
        return replyShowName;
    }

    public void setReplyShowName(String replyShowName) {
        this.replyShowName = replyShowName;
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

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Builds a flat JSON object with the keys id, topId, userId, realName, headIconUrl,
     * replyUserId, replyName, words, sounds, timeLength and creationTime. commentId goes out under
     * the key id, and showName and replyShowName are not written.
     */
    public String toJsonString() {
        JSONStringer js = new JSONStringer();
        try {
            // The chain must open with object() and close with endObject(), and each key must be
            // followed by its value, or JSONStringer throws JSONException.
            js.object().key("id").value(commentId).key("topId").value(topId).key("userId").value(userId)
                    .key("realName").value(realName).key("headIconUrl").value(headIconUrl).key("replyUserId").value(replyUserId)
                    .key("replyName").value(replyName).key("words").value(words).key("sounds").value(sounds)
                    .key("timeLength").value(timeLength).key("creationTime").value(creationTime).endObject();
        } catch (JSONException e) {
            // The exception is only printed, not rethrown, so callers get the stringer's text as
            // it stands rather than an error.
            e.printStackTrace();
        }
        return js.toString();
    }
}
