/*
 * Serializable full view of one official document for display and processing. It holds the title
 * and urgency, the attribute list, two Attachment lists for the main body and the extra files,
 * past, linked and current handling comments as Step objects, and onward documents as OfficeBack.
 * It also holds edit options in OfficePost, and recipients both as OfficeContact lists and as
 * ready-made signed and unsigned name strings. Every field is filled by setters; the object-typed
 * fields are null until set, and urgencyLevel starts at 3 and userType at 1.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;
import java.util.List;

/**
 * 公文
 *
 */
public class OfficeDocDetail implements Serializable {
	/**
	 * Identifies the document; it matches OfficeDoc.archId and OfficedocSubmitDto.archId by name
	 * only, and nothing here links them.
	 */
	private String archId;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 紧急等级
	 */
	private int urgencyLevel = 3;
	/***
	 * 公文属性 ，
	 */
	private List<OfficeAttr> attrs;
	
	/**
	 * 公文正文附件
	 */
	private List<Attachment> content;
	
	/**
	 * 公文附件信息
	 */
	private List<Attachment> attachment;
	/**
	 * 办结时限类型
	 */
	private String easyLevel;

	/**
	 * 处理意见
	 */
	private List<Step> hisTaskComment;
	
	/**
	 * 连接意见
	 */
	private Step linkComment;
	
	
	/**
	 * 当前处理意见
	 */
	private Step taskComment;
	
	
	/**
	 * 接收后转进行处理的公文
	 */
	private List<OfficeBack> officeBack;
	
	/**
	 * 表示是否是拟稿人或者发送人标志
	 */
	private OfficePost officePost;
	
	/**
	 * 下载或编辑wps附件的路径
	 */
	private String downloadWpsPath;
	
    /**
     * The three contact lists and the six signed or unsigned strings are stored separately;
     * nothing in this class derives the strings from the lists or keeps the two in sync.
     */
    private List<OfficeContact> mainSendList;//主送人员
    
    private List<OfficeContact> copySendList;//抄送人员
    
    private List<OfficeContact> readSendList;//阅件人员
    
    /**
     * A preformatted String, not a list, so splitting it depends on the format the supplier uses.
     */
    private String sendMainUnsigned;//未签收的主送人员列表
    
    private String sendMainSigned;//已签收的主送人员列表
    
    private String sendCopyUnsigned;//未签收的抄送人员列表
    
    private String sendCopySigned;//已签收的抄送人员列表
    
    private String sendReadUnsigned;//未签收的阅件人姓名列表
   
    private String sendReadSigned;//已签收的阅件人姓名列表，
    
    /** 此条信息，当前用户的权限， 1默认，2可阅，3可阅可批，4代理
     */
    private int userType = 1;
    
    public String getSendMainUnsigned() {
		return sendMainUnsigned;
	}

	public void setSendMainUnsigned(String sendMainUnsigned) {
		this.sendMainUnsigned = sendMainUnsigned;
	}

	public String getSendMainSigned() {
		return sendMainSigned;
	}

	public void setSendMainSigned(String sendMainSigned) {
		this.sendMainSigned = sendMainSigned;
	}

	public String getSendCopyUnsigned() {
		return sendCopyUnsigned;
	}

	public void setSendCopyUnsigned(String sendCopyUnsigned) {
		this.sendCopyUnsigned = sendCopyUnsigned;
	}

	public String getSendCopySigned() {
		return sendCopySigned;
	}

	public void setSendCopySigned(String sendCopySigned) {
		this.sendCopySigned = sendCopySigned;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUrgencyLevel() {
		return urgencyLevel;
	}

	/**
	 * Replaces the default of 3 with any int; there is no range check.
	 */
	public void setUrgencyLevel(int urgencyLevel) {
		this.urgencyLevel = urgencyLevel;
	}

	public List<OfficeAttr> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<OfficeAttr> attrs) {
		this.attrs = attrs;
	}

	/**
	 * content holds the document body files, and getAttachment holds the extra files; both use the
	 * same Attachment type, so local paths are built the same way for each.
	 */
	public List<Attachment> getContent() {
		return content;
	}

	public void setContent(List<Attachment> content) {
		this.content = content;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public String getEasyLevel() {
		return easyLevel;
	}

	public void setEasyLevel(String easyLevel) {
		this.easyLevel = easyLevel;
	}

	/**
	 * Null, not empty, until set, as are the other lists here, so iteration needs a null check.
	 */
	public List<Step> getHisTaskComment() {
		return hisTaskComment;
	}

	public void setHisTaskComment(List<Step> hisTaskComment) {
		this.hisTaskComment = hisTaskComment;
	}

	/**
	 * A single Step for the current handling, while hisTaskComment holds the earlier ones.
	 */
	public Step getTaskComment() {
		return taskComment;
	}

	public void setTaskComment(Step taskComment) {
		this.taskComment = taskComment;
	}

	public List<OfficeBack> getOfficeBack() {
		return officeBack;
	}

	public void setOfficeBack(List<OfficeBack> officeBack) {
		this.officeBack = officeBack;
	}

	/**
	 * Null until set; callers reading its taskId or stepTypeList must check for null first.
	 */
	public OfficePost getOfficePost() {
		return officePost;
	}

	public void setOfficePost(OfficePost officePost) {
		this.officePost = officePost;
	}

	/**
	 * One path for the whole document, separate from the per-attachment download and edit paths.
	 */
	public String getDownloadWpsPath() {
		return downloadWpsPath;
	}

	public void setDownloadWpsPath(String downloadWpsPath) {
		this.downloadWpsPath = downloadWpsPath;
	}

	public String getArchId() {
		return archId;
	}

	public void setArchId(String archId) {
		this.archId = archId;
	}

	public List<OfficeContact> getMainSendList() {
		return mainSendList;
	}

	public void setMainSendList(List<OfficeContact> mainSendList) {
		this.mainSendList = mainSendList;
	}

	public List<OfficeContact> getCopySendList() {
		return copySendList;
	}

	public void setCopySendList(List<OfficeContact> copySendList) {
		this.copySendList = copySendList;
	}

	public List<OfficeContact> getReadSendList() {
		return readSendList;
	}

	public void setReadSendList(List<OfficeContact> readSendList) {
		this.readSendList = readSendList;
	}

	public String getSendReadUnsigned() {
		return sendReadUnsigned;
	}

	public void setSendReadUnsigned(String sendReadUnsigned) {
		this.sendReadUnsigned = sendReadUnsigned;
	}

	public String getSendReadSigned() {
		return sendReadSigned;
	}

	public void setSendReadSigned(String sendReadSigned) {
		this.sendReadSigned = sendReadSigned;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * Replaces the default of 1; there is no check against the four listed values.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	public Step getLinkComment() {
		return linkComment;
	}

	public void setLinkComment(Step linkComment) {
		this.linkComment = linkComment;
	}
	
}
