/*
 * Represents one row of msg_group_member, linking a group id to a user id with an optional remark
 * name and an int topic flag. It converts that row to ContentValues for writes and lists its
 * columns for reads.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;

public class MsgGroupMember {

	public static final String TABLE_NAME = "msg_group_member";
	
	public static final String GROUP_ID = "group_id";
	public static final String USER_ID = "user_id";
	public static final String REMARK_NAME = "remark_name";
	public static final String IS_ALLOW_TOPIC ="is_allow_topic";
	
	private String groupId;
	private String userId;
	private String remarkName;
	/**
	 * No constructor sets this, so it is 0 until setIsAllowTopic is called, and 0 is what
	 * toContentValues writes.
	 */
	private int isAllowTopic;
	
	public MsgGroupMember(){
		
	}

	/**
	 * Leaves remarkName null, which toContentValues still puts under remark_name.
	 */
	public MsgGroupMember(String groupId, String userId) {
		this.groupId = groupId;
		this.userId = userId;
	}
	
	public MsgGroupMember(String groupId, String userId, String remarkName) {
		this.groupId = groupId;
		this.userId = userId;
		this.remarkName = remarkName;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(GROUP_ID, this.groupId);
		values.put(USER_ID, this.userId);
		values.put(REMARK_NAME, this.remarkName);
		values.put(IS_ALLOW_TOPIC, this.isAllowTopic);
		
		return values; 
	}

	/**
	 * Same column order as toContentValues; a new column has to be added to both.
	 */
	public static String[] getAllColumns() {
		return new String[] { GROUP_ID, USER_ID, REMARK_NAME, IS_ALLOW_TOPIC};
	}


	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public int getIsAllowTopic() {
		return isAllowTopic;
	}

	public void setIsAllowTopic(int isAllowTopic) {
		this.isAllowTopic = isAllowTopic;
	}

}
