/*
 * Represents one row of the appstore_school_notice table as a serializable object, with a static
 * constant naming each column. toContentValues writes every one of the 21 fields under its column
 * constant, and setSchoolShare copies all the same fields from another instance, so adding a field
 * means updating the constants, toContentValues and setSchoolShare together. Equality needs both
 * id and type to match, while the hash uses id alone, so notices sharing an id but differing in
 * type land in the same hash bucket yet stay distinct.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class SchoolNotice implements Serializable {

    public static final String TABLE_NAME = "appstore_school_notice";

    public static final String ID = "id";

    public static final String USER_ID = "user_id";

    public static final String CONTENT = "content";

    public static final String SENDER = "sender";

    public static final String SCHOOL_NAME = "school_name";

    public static final String CREATION_TIME = "creation_time";

    public static final String PIC_URL = "pic_url";

    public static final String ATTACHMENT_URL = "attachment_url";

    public static final String SCHOOL_ID = "school_id";

    public static final String PIC_TIP = "pic_tip";

    public static final String SOUND_URL = "sound_url";

    public static final String TIME_LENGTH = "time_length";

    public static final String OWNER_USER_ID = "owner_user_id";

    public static final String NOTICE_OBJECT_TYPE = "notice_object_type";

    /**
     * The spelling receiver_objets is the exact key written, so the table column must carry that
     * same name.
     */
    public static final String RECEIVER_OBJETS = "receiver_objets";

    public static final String OWNER_TYPES = "owner_types";

    public static final String SEND_TYPE = "send_type";

    public static final String SEND_TIME = "send_time";

    public static final String TYPE = "type";

    public static final String IS_SHOW_SENDER = "is_show_sender";

    public static final String IS_URGENT = "is_urgent";

    /**
     * Fixed so serialized notices remain readable across compatible changes to the fields.
     */
    private static final long serialVersionUID = 6357859085078856072L;

    private String id;

    private String userId;

    private String ownerUserId;

    private String content;

    private String sender;

    private String schoolName;

    /**
     * The only boxed field, so it can be null; a caller unboxing getCreationTime into a long
     * throws NullPointerException when it was never set.
     */
    private Long creationTime;

    private String picUrl;

    private String attachmentUrl;

    private String schoolId;

    private String picTip;

    private String soundUrl;

    /**
     * A primitive long, so an unset length reads 0 rather than null, unlike creationTime.
     */
    private long timeLength;

    private int noticeObjectType;

    private String receiverObjets;

    private String ownerTypes;

    private int sendType;

    private long sendTime;

    private int type;

    /**
     * isShowSender and isUrgent are ints, not booleans, and are written to the table as integers.
     */
    private int isShowSender;

    private int isUrgent;

    /**
     * Builds a fresh ContentValues holding one key for each of the 21 column constants; unset
     * strings and a null creationTime go in as null values, while unset primitives go in as 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        values.put(OWNER_USER_ID, ownerUserId);
        values.put(CONTENT, content);
        values.put(SENDER, sender);
        values.put(SCHOOL_NAME, schoolName);
        values.put(CREATION_TIME, creationTime);
        values.put(PIC_URL, picUrl);
        values.put(ATTACHMENT_URL, attachmentUrl);
        values.put(SCHOOL_ID, schoolId);
        values.put(PIC_TIP, picTip);
        values.put(SOUND_URL, soundUrl);
        values.put(TIME_LENGTH, timeLength);
        values.put(NOTICE_OBJECT_TYPE, noticeObjectType);
        values.put(RECEIVER_OBJETS, receiverObjets);
        values.put(OWNER_TYPES, ownerTypes);
        values.put(SEND_TYPE, sendType);
        values.put(SEND_TIME, sendTime);
        values.put(TYPE, type);
        values.put(IS_SHOW_SENDER, isShowSender);
        values.put(IS_URGENT, isUrgent);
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

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public int getNoticeObjectType() {
        return noticeObjectType;
    }

    public void setNoticeObjectType(int noticeObjectType) {
        this.noticeObjectType = noticeObjectType;
    }

    public String getReceiverObjets() {
        return receiverObjets;
    }

    public void setReceiverObjets(String receiverObjets) {
        this.receiverObjets = receiverObjets;
    }

    public String getOwnerTypes() {
        return ownerTypes;
    }

    public void setOwnerTypes(String ownerTypes) {
        this.ownerTypes = ownerTypes;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsShowSender() {
        return isShowSender;
    }

    public void setIsShowSender(int isShowSender) {
        this.isShowSender = isShowSender;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    /**
     * Overwrites every field of this notice with the source's values, one by one; the strings and
     * the Long are immutable, so sharing their references leaves the two notices independent, and
     * a null source throws NullPointerException at the first getter call.
     */
    public void setSchoolShare(SchoolNotice sourceGroupShare) {
        this.id = sourceGroupShare.getId();
        receiverObjets = sourceGroupShare.getReceiverObjets();
        userId = sourceGroupShare.getUserId();
        content = sourceGroupShare.getContent();
        picUrl = sourceGroupShare.getPicUrl();
        picTip = sourceGroupShare.getPicTip();
        soundUrl = sourceGroupShare.getSoundUrl();
        creationTime = sourceGroupShare.getCreationTime();
        timeLength = sourceGroupShare.getTimeLength();
        ownerUserId = sourceGroupShare.getOwnerUserId();
        isShowSender = sourceGroupShare.getIsShowSender();
        isUrgent = sourceGroupShare.getIsUrgent();
        sendType = sourceGroupShare.getSendType();
        sendTime = sourceGroupShare.getSendTime();
        ownerTypes = sourceGroupShare.getOwnerTypes();
        schoolId = sourceGroupShare.getSchoolId();
        noticeObjectType = sourceGroupShare.getNoticeObjectType();
        schoolName = sourceGroupShare.getSchoolName();
        attachmentUrl = sourceGroupShare.getAttachmentUrl();
        sender = sourceGroupShare.getSender();
        type = sourceGroupShare.getType();
    }

    /**
     * Uses id only, which keeps equal notices (same id and type) on the same hash; for example two
     * notices with id "n1" and types 1 and 2 hash the same but are not equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires the exact same runtime class, so a subclass instance never equals a
        // SchoolNotice.
        if (getClass() != obj.getClass()) return false;
        SchoolNotice other = (SchoolNotice) obj;
        // These locals shadow the id and type fields, which is why the checks below name the
        // fields as this.id and this.type.
        String id = other.getId();
        int type = other.getType();
        // Compares the ids allowing null, as hashCode does.
        if (this.id == null ? id != null : !this.id.equals(id)) return false;
        // Type is compared as well as id, so one id with two types gives two distinct notices in a
        // set.
        if (this.type != type) return false;
        return true;
    }

}
