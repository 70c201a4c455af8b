/*
 * Represents one circle as a row of the local circle_info table. The string constants are the
 * column names, getAllColumns returns them as a projection, and toContentValues maps each field to
 * its column. The two methods list the same columns in the same order, so a new column has to be
 * added to both. Instances are Serializable and can be passed whole between components.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class CircleInfo implements Serializable {
    private static final long serialVersionUID = -6651508704806117289L;

    public static final String TABLE_NAME = "circle_info";

    public static final String ID = "id";

    public static final String OWNER_USER_ID = "owner_user_id";

    public static final String NAME = "name";

    public static final String HEAD_ICON = "headIcon";

    public static final String SEQUENCE = "sequence";

    public static final String ADMIN_ID = "admin_id";

    public static final String ADMIN_NAME = "admin_name";

    public static final String AUDIT_ENABLE = "audit_enable";

    public static final String MEMBER_NUM = "member_num";

    public static final String BRIEF = "brief";

    public static final String UPDATESTAMP = "updatestamp";

    /**
     * The column name has_in differs from the field name in; both carry the same int.
     */
    public static final String IN = "has_in";
    
    public static final String ALLOWTOPIC = "allowTopic";

    private String id;

    /**
     * The field ownerId is written to the column owner_user_id.
     */
    private String ownerId;

    private String name;

    private String headIcon;

    /**
     * The sequence is held as a String, not a number, so it is stored as text.
     */
    private String sequence;

    private String adminId;

    private String adminName;

    private int auditEnable;

    private int memberNum;

    private String brief;

    /**
     * Set from outside; toContentValues writes it unchanged, and nothing in this class derives it.
     */
    private long updatestamp;

    private int in;
    
    /**
     * Defaults to 1, so an instance never given a value is stored with allowTopic 1, while the
     * other int fields default to 0.
     */
    private int allowTopic = 1;

    /**
     * Returns all thirteen column names in the same order in which toContentValues writes them.
     */
    public static String[] getAllColumns() {
        return new String[] {ID, OWNER_USER_ID, NAME, HEAD_ICON, SEQUENCE, ADMIN_ID, ADMIN_NAME, AUDIT_ENABLE,
                MEMBER_NUM, BRIEF, UPDATESTAMP, IN, ALLOWTOPIC};
    }

    /**
     * Puts every field, including null strings; updatestamp goes in as a long and the int flags as
     * integers.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(OWNER_USER_ID, ownerId);
        cv.put(NAME, name);
        cv.put(HEAD_ICON, headIcon);
        cv.put(SEQUENCE, sequence);
        cv.put(ADMIN_ID, adminId);
        cv.put(ADMIN_NAME, adminName);
        cv.put(AUDIT_ENABLE, auditEnable);
        cv.put(MEMBER_NUM, memberNum);
        cv.put(BRIEF, brief);
        cv.put(UPDATESTAMP, updatestamp);
        cv.put(IN, in);
        cv.put(ALLOWTOPIC, allowTopic);
        return cv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public int getAuditEnable() {
        return auditEnable;
    }

    public void setAuditEnable(int auditEnable) {
        this.auditEnable = auditEnable;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }

    public int getIn() {
        return in;
    }

    public void setIn(int in) {
        this.in = in;
    }

    public int getAllowTopic() {
        return allowTopic;
    }

    public void setAllowTopic(int allowTopic) {
        this.allowTopic = allowTopic;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

}
