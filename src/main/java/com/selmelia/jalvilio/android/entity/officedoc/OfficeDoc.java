/*
 * Serializable row object for one official document in a list: id, counts, title, drafter, sender,
 * task, urgency, and reply and reminder state. Values are stored as received, with no parsing or
 * validation.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * 公文
 */
public class OfficeDoc implements Serializable {
    /**
     * 公文id
     */
    private String archId;
    /** 附件个数 */
    private int attsNumber;
    
    /**
     * An int with no stated values; it is stored and returned unchanged.
     */
    private int backed;
    /** 文件附件个数 */
    private int conAttNumber;
    /** 主题 */
    private String contentTitle;
    /** 拟稿人姓名 */
    private String drafterName;
    /** 拟稿时间 */
    private String drafterTime;
    /** 发文日期 */
    private String sendDate;
    /** 发文单位 */
    private String sendUnitName;
    /** 任务id */
    private String taskId;
    /** 任务名称 */
    private String taskName;
    /** 紧急程度等级值 */
    private int urgencyLevel;
    /** 紧急程度等级名称*/
    private String urgencyLevelName;
    /** 阅件数 */
    private int waitTaskNum;
    
    /**
     * Only the value 1 has a stated meaning; other values pass through unchanged.
     */
    private int receiveType; // 接收类型：1 反馈发送
    
    /**
     * Uses the same 1 to 5 reminder scale as the remind options in OfficeAddStep, but here it is
     * an int and there it is a String.
     */
    private int remindState;//当前公文是否提醒 ，1可以提醒，2提醒一小时内，3，提醒2小时内，4提醒一天内，5提醒三天内

    
    
    public String getArchId() {
        return archId;
    }
    public void setArchId(String archId) {
        this.archId = archId;
    }
    /**
     * attsNumber and conAttNumber are set independently; nothing here keeps them consistent with
     * each other.
     */
    public int getAttsNumber() {
        return attsNumber;
    }
    public void setAttsNumber(int attsNumber) {
        this.attsNumber = attsNumber;
    }
    public int getBacked() {
        return backed;
    }
    public void setBacked(int backed) {
        this.backed = backed;
    }
    public int getConAttNumber() {
        return conAttNumber;
    }
    public void setConAttNumber(int conAttNumber) {
        this.conAttNumber = conAttNumber;
    }
    public String getContentTitle() {
        return contentTitle;
    }
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }
    public String getDrafterName() {
        return drafterName;
    }
    public void setDrafterName(String drafterName) {
        this.drafterName = drafterName;
    }
    public String getDrafterTime() {
        return drafterTime;
    }
    public void setDrafterTime(String drafterTime) {
        this.drafterTime = drafterTime;
    }
    public String getSendDate() {
        return sendDate;
    }
    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
    public String getSendUnitName() {
        return sendUnitName;
    }
    public void setSendUnitName(String sendUnitName) {
        this.sendUnitName = sendUnitName;
    }
    public String getTaskId() {
        return taskId;
    }
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    public String getTaskName() {
        return taskName;
    }
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    public int getUrgencyLevel() {
        return urgencyLevel;
    }
    public void setUrgencyLevel(int urgencyLevel) {
        // The level number and urgencyLevelName are separate fields, and setting one does not
        // update the other.
        this.urgencyLevel = urgencyLevel;
    }
    public String getUrgencyLevelName() {
        return urgencyLevelName;
    }
    public void setUrgencyLevelName(String urgencyLevelName) {
        this.urgencyLevelName = urgencyLevelName;
    }
    public int getWaitTaskNum() {
        return waitTaskNum;
    }
    public void setWaitTaskNum(int waitTaskNum) {
        this.waitTaskNum = waitTaskNum;
    }
	public int getReceiveType() {
		return receiveType;
	}
	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}
	public int getRemindState() {
		return remindState;
	}
	public void setRemindState(int remindState) {
		this.remindState = remindState;
	}

	
	
}
