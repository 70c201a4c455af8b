/*
 * Holds one member of a class contact list with plain accessors. getShowName fills in a display
 * name when none was given and then caches it in the field. toEtohUser copies a subset of the
 * fields into a new EtohUser.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;

import net.quatenex.weixinserver.enums.OwnerType;

/**
 * 
 * 显示的名字会根据请求者身份不同而有不同的显示
 */
public class ContactClassMember implements Serializable {

	private static final long serialVersionUID = -1479676228197837334L;
	
	private String classId;
	private String userId;
	/** 用户类型 具体见：net.quatenex.weixinserver.enums.OwnerType */
	private int ownerType;
	private String realName;
	//服务器 showName实际上是包括当时请求者身份生成的显示名称
	private String showName;
	private String subInfo;
	private String headUrl;
	private boolean hasLogin;
	private boolean hasRemark;
	private String ownerUserId;
	/** 是否是班主任 */
	private int isHeadMaster;
	
	public boolean isHasLogin() {
		return hasLogin;
	}
	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
	public String getOwnerUserId() {
		return ownerUserId;
	}
	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(int type) {
		this.ownerType = type;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * When Validators.isEmpty reports showName empty, a parent with a non-empty subInfo gets
	 * "realName(subInfo)", for example "Ann" with "mother" gives "Ann(mother)", and anyone else
	 * gets realName. The result is stored back into showName, so later changes to realName or
	 * subInfo are ignored until setShowName empties it again.
	 */
	public String getShowName() {
		if(Validators.isEmpty(showName)){
			// 家长且附加信息不为空时显示为 姓名(附加信息)，否则显示realName
			if(ownerType == OwnerType.PARENT.getValue() && !Validators.isEmpty(subInfo)) {
				showName = realName + "(" + subInfo + ")";
			} else {
				showName = realName ;
			}
		}
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getSubInfo() {
		return subInfo;
	}
	public void setSubInfo(String subInfo) {
		this.subInfo = subInfo;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public boolean isHasRemark() {
		return hasRemark;
	}
	public void setHasRemark(boolean hasRemark) {
		this.hasRemark = hasRemark;
	}
	public int getIsHeadMaster() {
		return isHeadMaster;
	}
	public void setIsHeadMaster(int isHeadMaster) {
		this.isHeadMaster = isHeadMaster;
	}
	
	/**
	 * Copies seven fields into a new EtohUser, with realName going to name and headUrl to
	 * headIconUrl. classId, showName, hasRemark and ownerUserId are not copied.
	 */
	public EtohUser toEtohUser(){
		EtohUser user = new EtohUser();
		user.setUserId(userId);
		user.setName(realName);
		user.setHeadIconUrl(headUrl);
		user.setSubInfo(subInfo);
		user.setIsHeadMaster(isHeadMaster);
		user.setOwnerType(ownerType);
		user.setHasLogin(hasLogin);
		
		return user;
	}
}
