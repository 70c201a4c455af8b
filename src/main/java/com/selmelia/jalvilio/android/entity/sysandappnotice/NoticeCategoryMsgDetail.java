/*
 * Serializable message in a notice category and its mapping to a row of the message-detail table.
 * The message body stays as JSON text: getContent parses it on demand, and toContentValues writes
 * it unchanged. The creation time is held as a Date and becomes text in TIME_FORMAT only when a
 * row is built.
 */
package com.selmelia.jalvilio.android.entity.sysandappnotice;

import android.content.ContentValues;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通知分类中的一条消息，对应 notice_category_msg_detail 表；the message body is kept as JSON text.
 */
public class NoticeCategoryMsgDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String userId;

    private String noticeCategoryId;

    /**
     * Raw JSON text of the message; getContent is the parsed view of it.
     */
    private String contentJson;

    /**
     * May be null, in which case the row gets a null creation_time.
     */
    private Date creationTime;

    private String remark;

    /** creation_time 列的格式 */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The message body parsed from contentJson, or null when there is none. Each call parses anew,
     * so a change to the returned object is kept only after setContentJson.
     */
    public JSONObject getContent() {
        // A null or empty body gives null rather than an empty object, so callers must check the
        // result.
        if (contentJson == null || contentJson.length() == 0) {
            return null;
        }
        // Parsed with fastjson on every call, so repeated calls return separate objects.
        return JSON.parseObject(contentJson);
    }

    /**
     * Maps the fields to snake_case column names; the JSON body is stored as text.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_id", userId);
        values.put("notice_category_id", noticeCategoryId);
        values.put("content_json", contentJson);
        // A new formatter is built on each call, so no formatter state is shared. It uses
        // Locale.US digits and the default time zone; for example a time of 14:05:09 plus 7 ms
        // becomes 14:05:09.007 after the date part.
        values.put("creation_time", creationTime == null ? null
                : new SimpleDateFormat(TIME_FORMAT, Locale.US).format(creationTime));
        values.put("remark", remark);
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

    public String getNoticeCategoryId() {
        return noticeCategoryId;
    }

    public void setNoticeCategoryId(String noticeCategoryId) {
        this.noticeCategoryId = noticeCategoryId;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
