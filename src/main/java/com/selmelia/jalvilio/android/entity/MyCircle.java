/*
 * Represents one row of the circle_list table as a serializable object and names that table's
 * columns in static constants. toContentValues copies each instance field under its matching
 * column constant into a ContentValues for writing the row, and getAllColumns supplies a column
 * list for reading rows back. equals and hashCode look only at id, so two instances with the same
 * id count as one entry in sets and map keys, whatever their other fields hold.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 朋友圈数据表CircleList
 *
 */
public class MyCircle implements Serializable {

    public static final String TABLE_NAME = "circle_list";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String HEAD_ICON = "headIcon";

    public static final String OWNER_USER_ID = "owner_user_id";

    public static final String UPDATESTAMP = "updatestamp";

    public static final String SHARETIME = "share_time";

    public static final String SUMMARY = "summary";

    public static final String UNREADSTATUS = "unReadStatus";

    public static final String ALLOWSENDTOPIC = "allowSendTopic";

    public static final String IS_SPACE = "is_space";

    /**
     * Fixed so that serialized instances still read back after compatible changes to the class;
     * changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -6651508704806117289L;

    private String id;

    private String name;

    private String headIcon;

    /**
     * Stored under the owner_user_id column, not under a name matching the field.
     */
    private String owner_id;

    private long updatestamp;

    private long shareTime;

    private String summary;

    private int unReadStatus;

    /**
     * Starts at 1 rather than the int default 0, so a new instance written before
     * setAllowSendTopic is called stores 1 in the allowSendTopic column.
     */
    private int allowSendTopic = 1;

    private int isSpace;

    /**
     * Builds a new array on each call, so a caller that edits the result does not change what
     * later calls return.
     */
    public static String[] getAllColumns() {

        String[] allColumns = {ID, NAME, HEAD_ICON, OWNER_USER_ID, UPDATESTAMP, UNREADSTATUS, ALLOWSENDTOPIC,
                IS_SPACE};
        return allColumns;
    }

    /**
     * Each put uses the column constant for its field, so renaming a constant changes the key
     * written; unset strings such as id go in as null values, and the primitive fields are boxed,
     * giving 0 for any never-set number except allowSendTopic.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(NAME, name);
        values.put(HEAD_ICON, headIcon);
        values.put(OWNER_USER_ID, owner_id);
        values.put(UPDATESTAMP, updatestamp);
        values.put(SHARETIME, shareTime);
        values.put(SUMMARY, summary);
        values.put(UNREADSTATUS, unReadStatus);
        values.put(ALLOWSENDTOPIC, allowSendTopic);
        values.put(IS_SPACE, isSpace);

        return values;
    }

    public int getIsSpace() {
        return isSpace;
    }

    public void setIsSpace(int isSpace) {
        this.isSpace = isSpace;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getUnReadStatus() {
        return unReadStatus;
    }

    public void setUnReadStatus(int unReadStatus) {
        this.unReadStatus = unReadStatus;
    }

    @Override
    public String toString() {
        return "MyCircle [id=" + id + ", name=" + name + ", headIcon=" + headIcon + ", owner_id=" + owner_id
                + ", updatestamp=" + updatestamp + ", shareTime=" + shareTime + ", summary=" + summary
                + ", unReadStatus=" + unReadStatus + ", allowSendTopic=" + allowSendTopic + ", isSpace=" + isSpace + "]";
    }

    /**
     * The hash uses only id, matching equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Objects that are equal by id give the same hash, as hash-based collections require.
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a MyCircle;
     * after that only id is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        MyCircle other = (MyCircle) obj;
        if (!other.getId().equals(this.getId())) return false;
        return true;
    }

    public int getAllowSendTopic() {
        return allowSendTopic;
    }

    public void setAllowSendTopic(int allowSendTopic) {
        this.allowSendTopic = allowSendTopic;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

}
