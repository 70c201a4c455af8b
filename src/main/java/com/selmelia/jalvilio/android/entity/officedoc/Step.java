/*
 * Serializable record of one handling step on a document: task, handler, time, comment text or
 * comment image with its size, reminder state and id, a linked attachment, and an optional
 * signature picture with its size.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * 公文办理步骤信息
 */
public class Step implements Serializable {
	/** 任务名称 */
	private String taskName;
	/**任务id*/
	private String taskId;
	 /** 办理人姓名 */
	private String assigneeName;
	/** 办理时间 */
	private String operateTime;
	/** 详细公文路径  */
	private String downloadPicPath; 
    
    /**附件**/
    private Attachment attachment;

    /** 意见评论 */
	private String textComment; 		
	
	/**
	 * 评论图片高
	 */
	private float imgHeight;
	/**
	 * Pairs with imgHeight; both stay 0.0f until set, which a layout would treat as zero size.
	 */
	private float imgWidth;
	/**
	 * 评论类型 1 文字 2意见图片
	 */
	private int  commentType=1;
	/**
	 * 提醒状态，1可提醒，2 提醒
	 */
	private int remindState;
	
	/** 提醒Id*/
	private String remindId;
	
	
	/**
	 * These signature fields match the ones in OfficedocSubmitDto by name and type, so values can
	 * be copied between the two directly.
	 */
	private String signPicturePath;
	private float signPictureHeight;
	private float signPictureWidth;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAssigneeName() {
		return assigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public String getTextComment() {
		return textComment;
	}

	public void setTextComment(String textComment) {
		this.textComment = textComment;
	}

	public float getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(float imgHeight) {
		this.imgHeight = imgHeight;
	}

	public float getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(float imgWidth) {
		this.imgWidth = imgWidth;
	}

	/**
	 * Kept as a String, so its format is whatever the supplier sends.
	 */
	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getDownloadPicPath() {
		return downloadPicPath;
	}

	public void setDownloadPicPath(String downloadPicPath) {
		this.downloadPicPath = downloadPicPath;
	}

	/**
	 * Null until set; only one attachment can be linked to a step.
	 */
	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public int getRemindState() {
		return remindState;
	}

	public void setRemindState(int remindState) {
		this.remindState = remindState;
	}

	public String getSignPicturePath() {
		return signPicturePath;
	}

	public void setSignPicturePath(String signPicturePath) {
		this.signPicturePath = signPicturePath;
	}

	public float getSignPictureHeight() {
		return signPictureHeight;
	}

	public void setSignPictureHeight(float signPictureHeight) {
		this.signPictureHeight = signPictureHeight;
	}

	public float getSignPictureWidth() {
		return signPictureWidth;
	}

	public void setSignPictureWidth(float signPictureWidth) {
		this.signPictureWidth = signPictureWidth;
	}
	
}
