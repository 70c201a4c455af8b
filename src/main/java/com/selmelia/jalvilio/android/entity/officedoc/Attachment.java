/*
 * Metadata for one document attachment: identity, size, download and edit links, and a flag saying
 * whether the file is already on the device. The local file path is built from
 * Constants.ATTACHMENT_DOWNLOAD_PATH, then the attachment id as a folder, then the name and
 * extension.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.FileUtils;

import java.io.Serializable;

/**
 * 公文附件信息
 */
public class Attachment implements Serializable {
	/**
	 * Keeps previously serialized attachments readable; changing it breaks their deserialization.
	 */
	private static final long serialVersionUID = 5964921683928747533L;
	/** 附件id */
	private String id;
	 /** 所属公文id*/
    private String objectId;
	/** 名称 */
	private String fileName;
	/** 大小 */
	private long fileSize;
	/** 拓展名 */
	private String extName;
	/** 下载连接 */
	private String downloadPath;
	
	/** 可以编辑，1是可以编辑，0是只读 */
	private boolean editEnable;
	/** 编辑连接 */
	private String editPath;
	
	/** 操作失败错误信息 */
	private String errorMsg;
	/** 读附件拓展名 */
	private String readExtName;
	/**
	 * 附件是否已存在，下载完毕后 为 true
	 */
	private  boolean fileExist;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileName() {
		return fileName;
	}
	/**
	 * Also overwrites extName with the extension FileUtils derives from the name. Calling
	 * setExtName after this lets another extension take effect, and calling setFileName later
	 * replaces it again.
	 */
	public void setFileName(String name) {
		this.fileName = name;
		this.extName = FileUtils.getExtension(name);
	}
	public String getExtName() {
		return extName;
	}
	public void setExtName(String extName) {
		this.extName = extName;
	}
	
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	// 点击附件时，读本地文件的路径
	public String getLocalPath(String fileName, String extName) {
	    // Uses the fileName and extName arguments rather than the stored fields, so the caller
	    // chooses which name and extension to read, for example readExtName instead of extName.
	    return buildLocalPath(getId(), fileName, extName);
	}
	
	private static String buildLocalPath(String id, String fileName, String extName) {
	    return  Constants.ATTACHMENT_DOWNLOAD_PATH + 
                    getLocalFileName(id, fileName, extName);
	}
	
	/**
     * 下载附件的本地名称：id/文件名.拓展名
     */
	private static String getLocalFileName(String id, String fileName, String extName) {
	    // For id "a1", fileName "report" and extName "doc" this gives "a1/report.doc". Each
	    // attachment id gets its own folder, so equal names from different attachments do not
	    // collide. A null part is written as the text "null".
	    return id + "/" + fileName + "." + extName;
	}
	
	/**
	 * Same as the static helper, with the id taken from this attachment.
	 */
	public String getLocalFileName(String fileName, String extName) {
		return getLocalFileName(getId(), fileName, extName);
	}
	
	public boolean isEditEnable() {
		return editEnable;
	}
	public void setEditEnable(boolean editEnable) {
		this.editEnable = editEnable;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getEditPath() {
		return editPath;
	}
	public void setEditPath(String editPath) {
		this.editPath = editPath;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getReadExtName() {
		return readExtName;
	}
	public void setReadExtName(String readExtName) {
		this.readExtName = readExtName;
	}
	public boolean isFileExist() {
		return fileExist;
	}
	/**
	 * The field is only set here; this class never checks the disk itself.
	 */
	public void setFileExist(boolean fileExist) {
		this.fileExist = fileExist;
	}
}
