/*
 * Holds one row of the appstore_group_isadded table and turns it into ContentValues for Android
 * database writes. The static column-name constants are used by both toContentValues and
 * getAllColumns, so a renamed column only has to change in one place.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;

public class MsgGroupAdded {

	public static final String TABLE_NAME = "appstore_group_isadded";
	
	public static final String OWNERUSERID = "ownerUserId";
	public static final String GROUPID = "groupId";
	public static final String GROUPNAME = "groupName";
	public static final String AVATAR_URL = "avatarUrl";
	public static final String ADDEDTIME = "addedTime";
	
	/**
	 * Written under the ownerUserId column, not a column called userId, so queries must filter on
	 * OWNERUSERID to match this value.
	 */
	private String userId;
	private String groupId;
	private String groupName;
	private String avatarUrl;
	/**
	 * Stored under the addedTime column; it stays 0 if no constructor argument or setter supplies
	 * it.
	 */
	private long addTime;
	
	public MsgGroupAdded() {
	}
	
	public MsgGroupAdded(String userId, String groupId, String groupName,
			String avatarUrl, long addTime) {
		this.userId = userId;
		this.groupId = groupId;
		this.groupName = groupName;
		this.avatarUrl = avatarUrl;
		this.addTime = addTime;
	}

	/**
	 * Puts every field, including null ones, so the result always has all five column keys.
	 */
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		values.put(OWNERUSERID, this.userId);
		values.put(GROUPID, this.groupId);
		values.put(GROUPNAME, this.groupName);
		values.put(AVATAR_URL, this.avatarUrl);
		values.put(ADDEDTIME, this.addTime);
		return values; 
	}

	/**
	 * Returns a new array on each call, in the same order as the puts in toContentValues.
	 */
	public static String[] getAllColumns() {
		return new String[] {OWNERUSERID,GROUPID,GROUPNAME,AVATAR_URL,ADDEDTIME};
	}


	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	
}
