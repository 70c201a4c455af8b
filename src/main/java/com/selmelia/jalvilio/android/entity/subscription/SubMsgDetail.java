/*
 * Models a single message pushed by a public account and maps it to and from the sub_msg_detail
 * table. toContentValues writes every persisted field under the column constants declared here,
 * and getAllColumns lists those same 17 columns in the same order for queries. Two getters soften
 * missing data: getRemark turns null into an empty string and getReportId falls back to the
 * message id. Those fallbacks apply only on reads through the getters; the row built by
 * toContentValues keeps the raw field values.
 */
package com.selmelia.jalvilio.android.entity.subscription;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.util.Date;

/**
 * 公众号消息详情对象
 * 
 */
public class SubMsgDetail {
    public static final String TABLE_NAME = "sub_msg_detail";
    public static final String ID = "id";
    public static final String PUBLIC_ID = "public_id";
    public static final String USER_ID = "user_id";
    public static final String TITLE = "title";
    public static final String REMARK = "remark";
    public static final String MSG_TYPE = "msg_type";
    public static final String PICS_URL = "pics_url";
    public static final String CONTENT_URL = "content_url";
    public static final String CREATE_TIME = "create_time";
    public static final String IS_READED = "is_readed";
    public static final String REPORT_ID = "report_id";// 上报需要字段
    public static final String SHARE = "share";
    public static final String SQUAREIMGURL = "squareImgUrl";// 发现广场推荐图片的地址
    public static final String PICS_TIP = "picsTip";// 图片简介，多图文时使用
    public static final String PREVIEW = "preview";// 是否是预览
    public static final String SUB_SUBMSG = "sub_sub_msg";// 二级推送扩展字段
    public static final String NOTICE_MSG = "notice_msg";
    private String id;
    private String publicId;
    private String userId;
    private String title;
    private String remark;
    private int msgType;
    private String picsUrl;
    private String contentUrl;
    private Date createTime;
    private boolean isReaded;
    private String reportId;
    private boolean share;
    private String squareImgUrl;
    private String picsTip;
    private boolean preview;
    private String subSubMsg;
    private String noticeMsg;

    public String getSubSubMsg() {
        return subSubMsg;
    }

    public void setSubSubMsg(String subSubMsg) {
        this.subSubMsg = subSubMsg;
    }

    public SubMsgDetail() {
    }

    /**
     * The argument order differs from the field order (userId comes before publicId), so callers
     * must match positions carefully. reportId and noticeMsg are not set here and stay null until
     * their setters are called.
     */
    public SubMsgDetail(String id, String userId, String publicId, int msgType, String title, String remark,
            String picsUrl, String contentUrl, Date createTime, boolean isReaded, boolean share, String squareImgUrl,
            String picsTip, boolean preview, String subSubMsg) {
        this.id = id;
        this.userId = userId;
        this.publicId = publicId;
        this.msgType = msgType;
        this.title = title;
        this.remark = remark;
        this.picsUrl = picsUrl;
        this.contentUrl = contentUrl;
        this.createTime = createTime;
        this.isReaded = isReaded;
        this.share = share;
        this.squareImgUrl = squareImgUrl;
        this.picsTip = picsTip;
        this.preview = preview;
        this.subSubMsg = subSubMsg;
    }

    /**
     * Dates go through DateUtils.date2String while booleans are put as Boolean values. Any column
     * added here also needs a constant and an entry in getAllColumns so that reads return it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        values.put(PUBLIC_ID, publicId);
        values.put(MSG_TYPE, msgType);
        values.put(TITLE, title);
        values.put(REMARK, remark);
        values.put(PICS_URL, picsUrl);
        values.put(CONTENT_URL, contentUrl);
        // The stored create_time is whatever string DateUtils.date2String produces for createTime,
        // so reading it back requires the matching parse.
        values.put(CREATE_TIME, DateUtils.date2String(createTime));
        // The three flags on this and the next lines use ContentValues' Boolean overload rather
        // than a 1/0 int, unlike the is_cancelable column written by Subscription.
        values.put(IS_READED, isReaded);
        values.put(SHARE, share);
        values.put(SQUAREIMGURL, squareImgUrl);
        values.put(PICS_TIP, picsTip);
        values.put(PREVIEW, preview);
        // Writes the raw reportId field, not getReportId, so a message with no report id stores
        // null or empty here rather than its own id.
        values.put(REPORT_ID, reportId);
        values.put(SUB_SUBMSG, subSubMsg);
        values.put(NOTICE_MSG, noticeMsg);
        return values;
    }

    /**
     * Same 17 columns, in the same order, as toContentValues puts them. A cursor read can
     * therefore rely on these positions as long as both lists are edited together.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, USER_ID, PUBLIC_ID, MSG_TYPE, TITLE, REMARK, PICS_URL, CONTENT_URL, CREATE_TIME,
                IS_READED, SHARE, SQUAREIMGURL, PICS_TIP, PREVIEW, REPORT_ID, SUB_SUBMSG, NOTICE_MSG };
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Callers never see null; a missing remark reads as "". The stored value is still the raw
     * field.
     */
    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPicsUrl() {
        return picsUrl;
    }

    public void setPicsUrl(String picsUrl) {
        this.picsUrl = picsUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getSquareImgUrl() {
        return squareImgUrl;
    }

    public void setSquareImgUrl(String squareImgUrl) {
        this.squareImgUrl = squareImgUrl;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * When Validators.isEmpty judges reportId empty, the message id is returned instead. For
     * example, id "m1" with reportId unset reports "m1".
     */
    public String getReportId() {
        return Validators.isEmpty(reportId) ? id : reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }
}
