/*
 * Maps one per-message marker row of the msg_detail_sub table, keyed by user, target type, target
 * id and message id, with a mark time and an unget flag. toContentValues writes the six columns,
 * and getAllColumns lists them in the same order.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息详情(未读消息数量标记用)
 * 
 */
public class MsgDetailSub implements Serializable
{

    /**
     * Fixed serial version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID     = -6806720135589429540L;

    public static final String TABLE_NAME        = "msg_detail_sub";

    public static final String USER_ID           = "user_id";

    public static final String TO_TYPE           = "to_type";

    public static final String TO_ID             = "to_id";

    public static final String MSG_ID            = "msg_id";

    public static final String MARK_TIME          = "mark_time";

    public static final String MSG_UNGET         = "msg_unget";

    // 消息 所属用户 id(which user)
    private String             userId;

    private int                toType;

    private String             toId;

    // 消息 id
    private String             msgId;

    // 拉取时间
    private Date               markTime;

    // 每个消息的 未拉取状态
    private int                msgUnget;

    public MsgDetailSub()
    {

    }

    /**
     * Sets all six persisted fields. markTime may be null, since saving substitutes the current
     * time.
     */
    public MsgDetailSub(String userId, int toType, String toId, String msgId, Date markTime, int msgUnget)
    {
        this.userId = userId;
        this.toType = toType;
        this.toId = toId;
        this.msgId = msgId;
        this.markTime = markTime;
        this.msgUnget = msgUnget;
    }

    /**
     * Builds a new ContentValues on each call with all six columns present. No string field is
     * dereferenced, so a null id or user is put as a null value rather than failing.
     */
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ID, userId);
        contentValues.put(TO_TYPE, toType);
        contentValues.put(TO_ID, toId);
        contentValues.put(MSG_ID, msgId);
        // A null markTime is written as the time of saving, formatted by DateUtils.date2String;
        // the field itself stays null.
        if (markTime != null) contentValues.put(MARK_TIME, DateUtils.date2String(markTime));
        else
            contentValues.put(MARK_TIME, DateUtils.date2String(new Date()));
        contentValues.put(MSG_UNGET, msgUnget);
        return contentValues;
    }

    /**
     * Returns a new array on each call, in the same order as the puts in toContentValues.
     */
    public static String[] getAllColumns()
    {
        return new String[] { USER_ID, TO_TYPE, TO_ID, MSG_ID, MARK_TIME, MSG_UNGET };
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getToType()
    {
        return toType;
    }

    public void setToType(int toType)
    {
        this.toType = toType;
    }

    public String getToId()
    {
        return toId;
    }

    public void setToId(String toId)
    {
        this.toId = toId;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public Date getMarkTime()
    {
        return markTime;
    }

    public void setMarkTime(Date markTime)
    {
        this.markTime = markTime;
    }

    public int getMsgUnget()
    {
        return msgUnget;
    }

    public void setMsgUnget(int msgUnget)
    {
        this.msgUnget = msgUnget;
    }

}
