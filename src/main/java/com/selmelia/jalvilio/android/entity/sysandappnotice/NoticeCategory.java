/*
 * Holds one notice category row and flattens it into Android ContentValues keyed by the
 * column-name constants, for writing to the notice_category table. getAllColumns returns the same
 * twelve names in the same order for reading rows back. Callers fill the fields through the
 * setters and then call toContentValues, which reads every field and substitutes the current time
 * when lastMsgTime is unset.
 */
package com.selmelia.jalvilio.android.entity.sysandappnotice;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class NoticeCategory {

	private String id;
	private String userId;
	private String name;
	private int superType;
	private int msgCount;
	private int msgUnread;
	private int msgUnreadNotice;
	private String lastMsg;
	private Date lastMsgTime;
	private String iconUrl;
	/**
	 * Kept as an int rather than a boolean and written through unchanged; the field, its accessors
	 * and the IS_SLIENT column all share this spelling.
	 */
	private int isSlient;
	private String version;

	/**
	 * These constants are the only source of column names for both toContentValues and
	 * getAllColumns, so a new field needs its constant added in both places.
	 */
	public static final String TABLE_NAME = "notice_category";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String NAME = "name";
	public static final String SUPER_TYPE = "super_type";
	public static final String MSG_COUNT = "msg_count";
	public static final String MSG_UNREAD = "msg_unread";
	public static final String MSG_UNREAD_NOTICE = "msg_unread_notice";
	public static final String LAST_MSG = "last_msg";
	public static final String LAST_MSG_TIME = "last_msg_time";
	public static final String ICON_URL = "icon_url";
	public static final String IS_SLIENT = "is_slient";
	public static final String VERSION = "version";

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Every column is put, even when a String field is null, so the map holds a null for that
		// column instead of leaving it out; unset int fields go in as 0.
		values.put(ID, id);
		values.put(USER_ID, userId);
		values.put(NAME, name);
		values.put(SUPER_TYPE, superType);
		values.put(MSG_COUNT, msgCount);
		values.put(MSG_UNREAD, msgUnread);
		values.put(MSG_UNREAD_NOTICE, msgUnreadNotice);
		values.put(LAST_MSG, lastMsg);
		// When lastMsgTime is null the current time is written, but the field itself stays null,
		// so two calls a second apart can store two different times.
		if (lastMsgTime != null) {
			values.put(LAST_MSG_TIME, DateUtils.date2String(lastMsgTime));
		} else {
			values.put(LAST_MSG_TIME, DateUtils.date2String(new Date()));
		}
		values.put(ICON_URL, iconUrl);
		values.put(IS_SLIENT, isSlient);
		values.put(VERSION, version);
		return values;
	}

	/**
	 * Builds a new array on each call, in the same column order that toContentValues uses.
	 */
	public static String[] getAllColumns() {
		return new String[] { ID, USER_ID, NAME, SUPER_TYPE, MSG_COUNT, MSG_UNREAD, MSG_UNREAD_NOTICE, LAST_MSG,
				LAST_MSG_TIME, ICON_URL, IS_SLIENT, VERSION };
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSuperType() {
		return superType;
	}

	public void setSuperType(int superType) {
		this.superType = superType;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public int getMsgUnread() {
		return msgUnread;
	}

	public void setMsgUnread(int msgUnread) {
		this.msgUnread = msgUnread;
	}

	public int getMsgUnreadNotice() {
		return msgUnreadNotice;
	}

	public void setMsgUnreadNotice(int msgUnreadNotice) {
		this.msgUnreadNotice = msgUnreadNotice;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public Date getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(Date lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getIsSlient() {
		return isSlient;
	}

	public void setIsSlient(int isSlient) {
		this.isSlient = isSlient;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
