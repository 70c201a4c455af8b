/*
 * Serializable payload for submitting a decision on one document task, with three action
 * constants: agree, add step and send back. It carries the document and task ids, a typed or
 * handwritten comment, optional onward-document and added-step objects, an SMS flag, a reminder
 * id, and an optional signature picture with its size. Values are stored as given; nothing here
 * checks that the fields agree with each other.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * The action constants are public statics with the values 0, 1 and 2; code that sends this object
 * decides how they are used.
 */
public class OfficedocSubmitDto implements Serializable {
    /*同意*/
    public static final int AGREE = 0;
    
    /*加签*/
    public static final int ADDSTEP = 1;
    
    /*退回*/
    public static final int BACK = 2;
    
    private String archId;
    private String taskId;
    private String officedocType; //类型，更改紧急程度类型，就是紧急程度的集合列表
    private String textComment; //屏幕输入的文字评论
    /**
     * Defaults to 0, which is neither listed value, until setCommentType is called; Step starts
     * the same field at 1.
     */
    private int commentType; //1 文字 ，2手写
    /**
     * Only meaningful when commentType is 2; a text comment uses textComment instead.
     */
    private  String handCommentPath;//手写意见路径
    
    private OfficeBack officeBack; //处理完该公文后，跳转处理的公文
    private OfficeAddStep addStep; //加签，存在该对象 ，代表 为加签的意见
    
    private String fileName; // 连接附件名称
    
    private int isSendMsg;//是否发送短信 0 不发送短信，1发送短信
    
    private String remindId;//提醒设置的设置id
    
    /**
     * The signature picture fields mirror those in Step; showSignPicture starts at 0 and the width
     * and height start at 0.0f.
     */
    private int showSignPicture = 0;
    private String signPicturePath;
    private float signPictureHeight;
    private float signPictureWidth;
    
    /**
     * Starts at 1, the same default as OfficeDocDetail.userType, so copying that value across
     * keeps the two consistent.
     */
    private int userType = 1;

    
  	/**
  	 * Leaves every field at its default, so the ids must be set before the object is sent.
  	 */
  	public OfficedocSubmitDto() {
  		
	}
  	
	/**
	 * Sets only the ids and the urgency-type list; every other field keeps its default, for
	 * example commentType 0, showSignPicture 0 and userType 1.
	 */
	public OfficedocSubmitDto(String archId, String taskId,String officedocType) {
		super();
		this.archId = archId;
		this.taskId = taskId;
		this.officedocType=officedocType;
	}

	public String getArchId() {
		return archId;
	}
	public void setArchId(String archId) {
		this.archId = archId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	
	public String getOfficedocType() {
		return officedocType;
	}

	public void setOfficedocType(String officedocType) {
		this.officedocType = officedocType;
	}

	public String getTextComment() {
		return textComment;
	}
	public void setTextComment(String textComment) {
		this.textComment = textComment;
	}
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public String getHandCommentPath() {
		return handCommentPath;
	}

	public void setHandCommentPath(String handCommentPath) {
		this.handCommentPath = handCommentPath;
	}
	
	public OfficeBack getOfficeBack() {
		return officeBack;
	}

	public void setOfficeBack(OfficeBack officeBack) {
		this.officeBack = officeBack;
	}

	public OfficeAddStep getAddStep() {
		return addStep;
	}

	public void setAddStep(OfficeAddStep addStep) {
		this.addStep = addStep;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getIsSendMsg() {
		return isSendMsg;
	}

	public void setIsSendMsg(int isSendMsg) {
		// Only 0 and 1 have a stated meaning; any other int is stored unchanged.
		this.isSendMsg = isSendMsg;
	}
	
	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public int getShowSignPicture() {
		return showSignPicture;
	}

	public void setShowSignPicture(int showSignPicture) {
		this.showSignPicture = showSignPicture;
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

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

}
