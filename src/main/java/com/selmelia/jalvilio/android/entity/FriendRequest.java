/*
 * Represents one friend request for the friend_request table: toContentValues writes seven columns
 * matching getAllColumns, turning creationTime into a string through DateUtils. fromName,
 * headIconUrl and fromEtohUser are extra display data held only in memory and never written. The
 * UNREAD and READED constants give values for isRead, though setIsRead accepts any int.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 好友请求实体
 */
public class FriendRequest implements Serializable {

    private static final long serialVersionUID = 8236779248701956730L;
    // 未读
    public static final int UNREAD = 0;
    // 已读
    public static final int READED = 1;

    public static final String TABLE_NAME = "friend_request";

    public static final String ID = "id";

    public static final String USER_ID = "user_id";

    public static final String FROM_USER_ID = "from_user_id";

    public static final String STATE = "state";

    /**
     * The constant VERITY_MESSAGE maps to the verify_message column, which is the name both
     * toContentValues and getAllColumns use.
     */
    public static final String VERITY_MESSAGE = "verify_message";

    public static final String CREATION_TIME = "creation_time";

    public static final String IS_READ = "is_read";

    private String id;
    private String userId;
    private String fromUserId;
    private String fromName;
    private String headIconUrl;
    /**
     * Stored as a plain int in the state column; its values are not defined in this class.
     */
    private int state;
    private String verifyMessage;
    private Date creationTime;
    private int isRead;
    /**
     * The sender's full profile when a caller attaches one; it is not persisted, and this class
     * does not check that it matches fromUserId.
     */
    private EtohUser fromEtohUser;

    public static String[] getAllColumns() {
        return new String[] { ID, USER_ID, FROM_USER_ID, STATE, VERITY_MESSAGE, CREATION_TIME, IS_READ };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        values.put(FROM_USER_ID, fromUserId);
        values.put(STATE, state);
        values.put(VERITY_MESSAGE, verifyMessage);
        // Unlike EtohUser.toContentValues, no current-time default is supplied here, so
        // creationTime is handed to DateUtils exactly as set, null included.
        values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        values.put(IS_READ, isRead);

        return values;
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

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public EtohUser getFromEtohUser() {
        return fromEtohUser;
    }

    public void setFromEtohUser(EtohUser fromEtohUser) {
        this.fromEtohUser = fromEtohUser;
    }

}
