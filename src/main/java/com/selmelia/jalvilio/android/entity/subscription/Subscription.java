/*
 * Describes a public account as the app lists it and maps part of it to the subscription table.
 * toContentValues writes twelve columns, filling defaults for an empty public code and a missing
 * type. Other fields, such as the unread count, display order, attention flag, title, remark,
 * introduction, fixed flag and notice switch, are held in memory only. getAllColumns names the
 * same twelve columns for queries.
 */
package com.selmelia.jalvilio.android.entity.subscription;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.util.Date;

/**
 * 公众号账号对象
 * 
 */
public class Subscription {
    public static final String TABLE_NAME = "subscription";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PUBLIC_CODE = "public_code";
    public static final String UPDATE_TIME = "update_time";
    public static final String USER_ID = "user_id";
    public static final String ICON_URL = "icon_url";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String IS_CANCELABLE = "is_cancelable";
    public static final String IS_SHOW_INFO = "is_show_info";
    public static final String IS_SHOW_ATTENTION = "is_show_attention";
    public static final String PUBLIC_TYPE = "public_type";

    /**
     * This field and the next two have no column constant and are not written by toContentValues.
     */
    private String introduction;
    private int displayOrder;
    private boolean isAttention;
    // 服务号，订阅号
    private int publicType;

    // 以下为数据库字段
    private String id;
    private String userId;
    private String name;
    private String iconUrl;
    private String publicCode;
    private Date updateTime;

    private String title;
    private String remark;

    private SubscriptionTypeEnum type;
    private String content;// 最新内容
    private int unReadCount;
    // 是否可取消订阅
    private boolean cancelEnable = false;// 默认为false

    // 是否固定列表
    private boolean fixedEnable = false;// 默认为false

    /**
     * This and isShowAttention start at 1, so a newly built object is shown in both places unless
     * a setter changes it. Both are written as plain ints.
     */
    private int isShowInfo = 1;// 默认为显示

    private int isShowAttention = 1;// 默认为显示

    /**
     * Set and read through its accessors, but toContentValues writes no column for it.
     */
    private int noticeEnable;//公众号新消息推送

    /**
     * unReadCount, title, remark and the other memory-only fields are left out, so a row built
     * here always loses them. The boolean cancelEnable is converted to 1 or 0 before storing.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        values.put(NAME, name);
        values.put(ICON_URL, iconUrl);
        // When Validators.isEmpty judges publicCode empty, the column gets "000000" instead. The
        // field itself is left unchanged, so getPublicCode still returns the original value.
        values.put(PUBLIC_CODE, Validators.isEmpty(publicCode) ? "000000" : publicCode);
        values.put(UPDATE_TIME, DateUtils.date2String(updateTime));
        // A null type falls back to the MOREN enum value; otherwise the enum's getValue integer is
        // stored. The column always holds an int, never null.
        int t = SubscriptionTypeEnum.MOREN.getValue();
        if (type != null) {
            t = type.getValue();
        }
        values.put(TYPE, t);
        values.put(CONTENT, content);
        // Stored as an int, so true becomes 1 and the default false becomes 0.
        values.put(IS_CANCELABLE, cancelEnable ? 1 : 0);
        values.put(IS_SHOW_INFO, isShowInfo);
        values.put(IS_SHOW_ATTENTION, isShowAttention);
        values.put(PUBLIC_TYPE, publicType);
        return values;
    }

    public int getNoticeEnable() {
        return noticeEnable;
    }

    public void setNoticeEnable(int noticeEnable) {
        this.noticeEnable = noticeEnable;
    }

    /**
     * Lists the same twelve columns that toContentValues writes, though ICON_URL comes before NAME
     * here. Code that reads a cursor by position must follow this order, not the put order.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, USER_ID, ICON_URL, NAME, PUBLIC_CODE, UPDATE_TIME, TYPE, CONTENT, IS_CANCELABLE,
                IS_SHOW_INFO, IS_SHOW_ATTENTION, PUBLIC_TYPE };
    }

    public Subscription() {
    }

    /**
     * publicType, cancelEnable, fixedEnable and the show flags keep their defaults here: 0, false,
     * false and 1. The unread count is set but never persisted.
     */
    public Subscription(String id, String userId, String name, String iconUrl, String publicCode, Date updateTime,
            SubscriptionTypeEnum type, String content, int unReadCount) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.iconUrl = iconUrl;
        this.publicCode = publicCode;
        this.updateTime = updateTime;
        this.type = type;
        this.content = content;
        this.unReadCount = unReadCount;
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

    public String getPublicCode() {
        return publicCode;
    }

    public void setPublicCode(String public_code) {
        this.publicCode = public_code;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SubscriptionTypeEnum getType() {
        return type;
    }

    public void setType(SubscriptionTypeEnum type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isCancelEnable() {
        return cancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        this.cancelEnable = cancelEnable;
    }

    public boolean isFixedEnable() {
        return fixedEnable;
    }

    public void setFixedEnable(boolean fixedEnable) {
        this.fixedEnable = fixedEnable;
    }

    public int getPublicType() {
        return publicType;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    /**
     * The stored value is an int; the default of 1 means shown.
     */
    public int getIsShowInfo() {//是否在消息中心显示消息
        return isShowInfo;
    }

    public void setIsShowInfo(int isShowInfo) {//是否在消息中心显示消息
        this.isShowInfo = isShowInfo;
    }

    /**
     * Like isShowInfo, this is an int that defaults to 1.
     */
    public int getIsShowAttention() {//是否在通讯录中信任空间区域显示
        return isShowAttention;
    }

    public void setIsShowAttention(int isShowAttention) {//是否在通讯录中信任空间区域显示
        this.isShowAttention = isShowAttention;
    }

}
