/*
 * Represents one entry in the home-page message list: a user, a message type and content id, the
 * latest text and its time. It also holds UI counters and flags that are never persisted.
 * toContentValues and getAllColumns cover the same seven home_page_msg columns, in different
 * orders, and name them through the String constants. Rows can be built from a server notice
 * summary through the three-argument constructor, or from explicit values through the
 * four-argument one.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.util.Date;

import net.quatenex.weixinserver.entity.SysAndAppNoticeBig;

/**
 * 首页消息单实体
 */
public class HomePageMsg {
    /**
     * Table and column names; toContentValues writes exactly these seven columns and getAllColumns
     * lists the same seven for queries.
     */
    public static final String TABLE_NAME = "home_page_msg";
    public static final String USER_ID = "user_id";
    public static final String CONTENT_ID = "content_id";
    public static final String TYPE = "type";
    public static final String MODIFY_TIME = "modify_time";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String TOP_TIME = "top_time";

    // 用户id
    private String userId;

    // 角色邮箱id
    private String childId;

    // 内容编号
    private String contentId;

    // 类型
    private NewMsgTypeEnum type;

    // 头像
    private String headIcon;

    // 置顶时间
    private long topTime;

    // 公众号编码
    private String publicCode;

    // 发送状态 1发送中，2已发送 3 发送失败
    private int sendStatus = 2;

    // 未读数量
    private int unreadedNum;

    // 未读1已读0
    private int unreadState;

    // 会话修改时间
    private Date modifyTime;

    // 标题
    private String title;

    // 内容
    private String content;

    // 是否@
    private boolean isAt;

    // 是否需要回复
    private int needBack;

    // 是否外部联系人
    private boolean isOut;

    // 消息类型，多种： 1.普通消息；2.成绩消息；3.动态消息；4.视频消息；5.节日问候；6.精品作业；7.病历卡
    private int msgType;

    /**
     * 群空间提醒过
     */
    private boolean isShowGroupSpaceTip;

    // 未阅读公告数量 (和未读消息一样,一但下标被选中,这个应该被重置)
    private int unreadNotice;

    /**
     * 解析返回对象种间持久化对象
     * 
     * @param userId
     * @param type
     * @param appNoticeBig
     */
    public HomePageMsg(String userId, NewMsgTypeEnum type, SysAndAppNoticeBig appNoticeBig) {
        // Derives the row from a notice summary. contentId is the type's numeric value as a
        // decimal string, so a value of 5 gives "5". The time is passed to Date(long), which reads
        // it as milliseconds since the epoch, and the title comes from the type's name value. Both
        // type and appNoticeBig must be non-null, or this throws NullPointerException.
        this.userId = userId;
        this.type = type;
        contentId = type.getValue() + "";
        content = appNoticeBig.getLastMsg();
        modifyTime = new java.util.Date(appNoticeBig.getLastMsgTime());
        title = type.getNameValue();
    }

    /**
     * Leaves every field at its default, type included. Since toContentValues dereferences type,
     * setType must be called before a row is written.
     */
    public HomePageMsg() {
    }

    public HomePageMsg(String userId, NewMsgTypeEnum type, String contentId, Date modifyTime) {
        super();
        this.userId = userId;
        this.type = type;
        this.contentId = contentId;
        this.modifyTime = modifyTime;
    }

    /**
     * Writes the seven persisted columns. type is stored through getValue(), and modifyTime as
     * whatever string DateUtils.date2String produces. Unread counts, childId, headIcon,
     * publicCode, sendStatus and the boolean flags are not written, so they must be filled again
     * after a read.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(CONTENT_ID, contentId);
        values.put(TYPE, type.getValue());
        values.put(MODIFY_TIME, DateUtils.date2String(modifyTime));
        values.put(TOP_TIME, topTime);
        values.put(TITLE, title);
        values.put(CONTENT, content);
        return values;
    }

    public static String[] getAllColumns() {
        // Projection for reading rows. It has the same seven columns as toContentValues but lists
        // TYPE before CONTENT_ID, so a cursor must use column names, not positions taken from the
        // write order.
        return new String[] { USER_ID, TYPE, CONTENT_ID, MODIFY_TIME, TOP_TIME, TITLE, CONTENT };
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public int getUnreadNotice() {
        return unreadNotice;
    }

    public void setUnreadNotice(int unreadNotice) {
        this.unreadNotice = unreadNotice;
    }

    public NewMsgTypeEnum getType() {
        return type;
    }

    public void setType(NewMsgTypeEnum type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUnreadState() {
        return unreadState;
    }

    public void setUnreadState(int unreadState) {
        this.unreadState = unreadState;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public int getNeedBack() {
        return needBack;
    }

    public void setNeedBack(int needBack) {
        this.needBack = needBack;
    }

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean out) {
        isOut = out;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isShowGroupSpaceTip() {
        return isShowGroupSpaceTip;
    }

    public void setShowGroupSpaceTip(boolean showGroupSpaceTip) {
        isShowGroupSpaceTip = showGroupSpaceTip;
    }
}
