/*
 * Holds one comment on a circle share as a Serializable record with plain getters and setters.
 * toJsonString turns part of it into a JSON object string.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

public class CircleShareComment implements Serializable {

	private static final long serialVersionUID = -3321881389388588480L;
	private String commentId;
	private String topId;
	private String userId;
	private String realName;
	private String avatarUrl;
	private String toUserId;
	private String toUserName;
	private String showName;
	private String replyShowName;
	private String word;
	/**
	 * A primitive, so it is 0 when unset, unlike the boxed Long in CircleShare.
	 */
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
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
	
	public String getReplyShowName() {
		return replyShowName;
	}

	public void setReplyShowName(String replyShowName) {
		this.replyShowName = replyShowName;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
	
	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}
	
	 /**
	  * Writes commentId under the key "id" and writes creationTime as a JSON number. showName and
	  * replyShowName are not included in the output.
	  */
	 public String toJsonString() {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object()
                    .key("id").value(commentId)
                    .key("topId").value(topId)
                    .key("userId").value(userId)
                    .key("realName").value(realName)
                    .key("avatarUrl").value(avatarUrl)
                    .key("toUserId").value(toUserId)
                    .key("toUserName").value(toUserName)
                    .key("word").value(word)
                    .key("creationTime").value(creationTime)
                    .endObject();
        } catch (JSONException e) {
            // A JSONException is printed and not rethrown, so callers get whatever the stringer
            // holds rather than an exception.
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }
}
