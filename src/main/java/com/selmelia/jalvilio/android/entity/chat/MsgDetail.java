/*
 * Maps one chat message between its in-memory form and a row of the msg_detail table. Column names
 * are constants, and toContentValues fills a ContentValues from the fields. getAllColumns gives
 * the same twenty columns in the same order for queries. contentObj, isCancel and bs have no
 * column and live only in memory. Equality and hashing use the message id alone.
 */
package com.selmelia.jalvilio.android.entity.chat;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息详情
 * 
 */
public class MsgDetail implements Serializable
{

    /**
     * Pins the serialized form's version instead of relying on the computed default; changing it
     * makes previously serialized messages fail to deserialize.
     */
    private static final long serialVersionUID   = 5141426597400905296L;

    /**
     * The table and column names below are the keys used by toContentValues and listed by
     * getAllColumns, so renaming one changes the column that is written and read.
     */
    public static final String TABLE_NAME        = "msg_detail";

    public static final String ID                = "id";

    public static final String USER_ID           = "user_id";

    // 消息发送人 id
    public static final String FROM_USER_ID      = "from_user_id";

    public static final String TO_TYPE           = "to_type";

    public static final String TO_ID             = "to_id";

    public static final String IS_OUT            = "is_out";

    public static final String MSG_TYPE          = "msg_type";

    public static final String CONTENT           = "content";

    public static final String CONTENT_EXT       = "content_ext";

    public static final String CONTENT_EXT_ONE   = "content_ext_one";

    public static final String CONTENT_EXT_TWO   = "content_ext_two";

    public static final String CONTENT_EXT_THR   = "content_ext_three";

    public static final String CONTENT_EXT_FOU   = "content_ext_four";

    public static final String CONTENT_EXT_FIV   = "content_ext_five";

    public static final String RECEIVE_TIME      = "receive_time";

    public static final String IS_READED         = "is_readed";

    public static final String IS_SENT           = "is_sent";

    public static final String NEED_BACK         = "need_back";

    public static final String IS_CLICK          = "is_click";

    public static final String CREATION_TIME     = "creation_time";

    // 消息 id
    private String             id;

    // 消息所属用户 id(which user)
    private String             userId;

    private String             fromUserId;

    private int                toType;

    private String             toId;

    private boolean            isOut;

    // 消息类型（类型很多,根据类型解析消息内容）
    private int                msgType;

    // 消息内容
    private String             content;

    // 消息扩展内容(从服务器推送过来的扩展字段)
    private String             contentExt;

    /**
     * The five numbered extension fields each have their own column and are written by
     * toContentValues. The long constructor leaves them, and isClick, at their defaults, so they
     * must be set separately.
     */
    private String             contentExtOne;

    private String             contentExtTwo;

    private String             contentExtThree;

    private String             contentExtFour;

    private String             contentExtFive;

    private Date               receiveTime;

    // 消息是否已读(私聊使用)
    private VoiceMsgType       isReaded;

    // 是否成功发送(自己使用)
    private int                isSent;

    // 判断是否需要通知(自己使用)
    private int                needBack          = 0;

    // 消息点击状态
    private int                isClick = 0;

    private Date               creationTime;

    // 保持 content field 里的结构化内容
    private Object             contentObj;

    // 判断是否需要撤消消息(自己使用)
    private boolean            isCancel;

    /**
     * A raw byte array with no column; toContentValues does not write it and getAllColumns does
     * not list it.
     */
    private byte[] bs;

    /**
     * Leaves every field at its default, including isReaded as null, which must be set before
     * toContentValues is called.
     */
    public MsgDetail()
    {

    }

    /**
     * Sets the thirteen core fields. contentExt, the five numbered extensions, isClick,
     * contentObj, isCancel and bs keep their defaults of null, 0 or false.
     */
    public MsgDetail(String id, String userId, String fromUserId, int toType, String toId, boolean isOut, int msgType, String content,
        Date receiveTime, VoiceMsgType isReaded, int isSent, int needBack, Date creationTime)
    {
        this.id = id;
        this.userId = userId;
        this.fromUserId = fromUserId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.needBack = needBack;
        this.creationTime = creationTime;
    }

    /**
     * Builds a fresh ContentValues on each call with one entry per column, except that
     * CREATION_TIME may be absent. Dates are written as strings through DateUtils.date2String.
     */
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, id);
        contentValues.put(USER_ID, userId);
        contentValues.put(FROM_USER_ID, fromUserId);
        contentValues.put(TO_TYPE, toType);
        contentValues.put(TO_ID, toId);
        // Stored as an integer rather than a boolean: true becomes 1 and false becomes 0, which
        // readers of this column must expect.
        contentValues.put(IS_OUT, isOut ? 1 : 0);
        contentValues.put(MSG_TYPE, msgType);
        contentValues.put(CONTENT, content);
        contentValues.put(CONTENT_EXT, contentExt);
        contentValues.put(CONTENT_EXT_ONE, contentExtOne);
        contentValues.put(CONTENT_EXT_TWO, contentExtTwo);
        contentValues.put(CONTENT_EXT_THR, contentExtThree);
        contentValues.put(CONTENT_EXT_FOU, contentExtFour);
        contentValues.put(CONTENT_EXT_FIV, contentExtFive);
        // A missing receive time is replaced by the moment of saving, so this method never leaves
        // the column empty. The field itself stays null.
        if (receiveTime != null)
        {
            contentValues.put(RECEIVE_TIME, DateUtils.date2String(receiveTime));
        }
        else
        {
            contentValues.put(RECEIVE_TIME, DateUtils.date2String(new Date()));
        }
        // Requires isReaded to be set: getValue is called on it without a null check, so a null
        // field throws NullPointerException here.
        contentValues.put(IS_READED, isReaded.getValue());
        contentValues.put(IS_SENT, isSent);
        contentValues.put(NEED_BACK, needBack);
        contentValues.put(IS_CLICK, isClick);
        // Unlike the receive time, there is no fallback here; a null creation time means the key
        // is simply absent from the returned values.
        if (creationTime != null)
        {
            contentValues.put(CREATION_TIME, DateUtils.date2String(creationTime));
        }
        return contentValues;
    }

    /**
     * Returns a new array on each call, with the twenty columns in the same order that
     * toContentValues puts them. A column added to one should be added to the other.
     */
    public static String[] getAllColumns()
    {
        return new String[] { ID, USER_ID, FROM_USER_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE, CONTENT, CONTENT_EXT, CONTENT_EXT_ONE, CONTENT_EXT_TWO, CONTENT_EXT_THR, CONTENT_EXT_FOU, CONTENT_EXT_FIV, RECEIVE_TIME, IS_READED, IS_SENT, NEED_BACK, IS_CLICK,  CREATION_TIME };
    }

    /**
     * Hashes only id, matching equals, so two messages with the same id land on one entry in a
     * HashSet or HashMap whatever their content. A null id hashes to 31 (31 × 1 + 0).
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two messages are equal exactly when they are of the same class and have equal ids, with two
     * null ids counting as equal; every other field is ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain MsgDetail, even when the ids match.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        MsgDetail other = (MsgDetail) obj;
        if (id == null)
        {
            if (other.id != null)
            {
                return false;
            }
        }
        else if (!id.equals(other.id))
        {
            return false;
        }
        return true;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public int getIsSent()
    {
        return isSent;
    }

    public void setIsSent(int isSent)
    {
        this.isSent = isSent;
    }

    public int getNeedBack()
    {
        return needBack;
    }

    public void setNeedBack(int needBack)
    {
        this.needBack = needBack;
    }

    public int getIsClick()
    {
        return isClick;
    }


    public void setIsClick(int isClick)
    {
        this.isClick = isClick;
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

    public boolean isOut()
    {
        return isOut;
    }

    public void setOut(boolean isOut)
    {
        this.isOut = isOut;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Date getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    /**
     * contentObj holds whatever parsed form a caller attaches; it has no column, so it is not
     * saved to this table.
     */
    public Object getContentObj()
    {
        return contentObj;
    }

    public void setContentObj(Object contentObj)
    {
        this.contentObj = contentObj;
    }

    public VoiceMsgType getIsReaded()
    {
        return isReaded;
    }

    public void setIsReaded(VoiceMsgType isReaded)
    {
        this.isReaded = isReaded;
    }

    public String getContentExt()
    {
        return contentExt;
    }

    public void setContentExt(String contentExt)
    {
        this.contentExt = contentExt;
    }

    public String getContentExtOne() {
        return contentExtOne;
    }

    public void setContentExtOne(String contentExtOne) {
        this.contentExtOne = contentExtOne;
    }

    public String getContentExtTwo() {
        return contentExtTwo;
    }

    public void setContentExtTwo(String contentExtTwo) {
        this.contentExtTwo = contentExtTwo;
    }

    public String getContentExtThree() {
        return contentExtThree;
    }

    public void setContentExtThree(String contentExtThree) {
        this.contentExtThree = contentExtThree;
    }

    public String getContentExtFour() {
        return contentExtFour;
    }

    public void setContentExtFour(String contentExtFour) {
        this.contentExtFour = contentExtFour;
    }

    public String getContentExtFive() {
        return contentExtFive;
    }

    public void setContentExtFive(String contentExtFive) {
        this.contentExtFive = contentExtFive;
    }

    public boolean isCancel()
    {
        return isCancel;
    }

    /**
     * Like contentObj and bs, the cancel flag is kept only in memory and toContentValues never
     * writes it.
     */
    public void setIsCancel(boolean isCancel)
    {
        this.isCancel = isCancel;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it affect this
     * message.
     */
    public byte[] getBs() {
        return bs;
    }

    public void setBs(byte[] bs) {
        this.bs = bs;
    }
}
