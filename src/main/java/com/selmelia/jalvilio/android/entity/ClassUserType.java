/*
 * Holds one group of ContactClassMember entries, tagged with a code, an owner type number and an
 * owner name. It also carries an update stamp kept as text. All fields are reached only through
 * plain getters and setters.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

public class ClassUserType implements Serializable {
	
	private static final long serialVersionUID = 528289120908819620L;
	
	private String code;
	private int ownerType;
	private String ownerName;
	/**
	 * Kept as a String, so no parsing or ordering is done here.
	 */
	private String updatestamp;
	/**
	 * The getter returns this list itself, so changes made through it are seen by every holder.
	 */
	private List<ContactClassMember> userTypeList;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getUpdatestamp() {
		return updatestamp;
	}
	public void setUpdatestamp(String updatestamp) {
		this.updatestamp = updatestamp;
	}
	public List<ContactClassMember> getUserTypeList() {
		return userTypeList;
	}
	public void setUserTypeList(List<ContactClassMember> userTypeList) {
		this.userTypeList = userTypeList;
	}
	
	
}
