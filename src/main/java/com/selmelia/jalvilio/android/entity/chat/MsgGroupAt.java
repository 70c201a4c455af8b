/*
 * Models one row of the msg_group_at_me table, turning it into ContentValues for inserts and
 * listing its columns for queries. Identity rests on msgId alone: equals and hashCode ignore every
 * other field. Two records with the same msgId but different content, times or flags therefore
 * count as one entry in a HashSet or as one HashMap key.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;

import java.io.Serializable;

public class MsgGroupAt implements Serializable {

	public static final String TABLE_NAME = "msg_group_at_me";
	
	public static final String MSG_ID = "msg_id";
	public static final String USER_ID = "user_id";
	public static final String GROUP_ID = "group_id";
	public static final String CONTENT = "content";
	public static final String RECEIVE_TIME = "receive_time";
	public static final String IS_READ = "is_read";
	public static final String IS_CLICK = "is_click";

	private String msgId;
	private String userId;
	private String groupId;
	/**
	 * Starts as an empty string, so a record built with the no-argument constructor writes ""
	 * rather than null; the full constructor and setContent can still store null.
	 */
	private String content = "";
	private long receiveTime ;
	/**
	 * Plain int flags with no range check; an unset record writes 0 for both is_read and is_click.
	 */
	private int isRead;
	private int isClick;
	
	public MsgGroupAt() {
	}
	
	public MsgGroupAt(String msgId, String userId, String groupId,
			String content, long receiveTime, int isRead, int isClick) {
		this.msgId = msgId;
		this.userId = userId;
		this.groupId = groupId;
		this.content = content;
		this.receiveTime = receiveTime;
		this.isRead = isRead;
		this.isClick = isClick;
	}

	/**
	 * Each field goes in under its own column constant, so the result always carries all seven
	 * keys, null strings included.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put( MSG_ID, this.msgId);
		values.put(USER_ID, this.userId);
		values.put(GROUP_ID, this.groupId);
		values.put(CONTENT, this.content);
		values.put(RECEIVE_TIME, this.receiveTime);
		values.put(IS_READ, this.isRead);
		values.put(IS_CLICK, this.isClick);
		return values; 
	}

	public static String[] getAllColumns() {
		return new String[] { MSG_ID, USER_ID, GROUP_ID, CONTENT, RECEIVE_TIME, IS_READ, IS_CLICK};
	}

	/**
	 * Hashes only msgId to stay consistent with equals; a null msgId gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((msgId == null) ? 0 : msgId.hashCode());
		return result;
	}

	/**
	 * Two records are equal when both msgIds are null or the strings match; a subclass instance
	 * never equals a MsgGroupAt because the classes are compared exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MsgGroupAt other = (MsgGroupAt) obj;
		if (msgId == null) {
			if (other.msgId != null)
				return false;
		} else if (!msgId.equals(other.msgId))
			return false;
		return true;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

}
