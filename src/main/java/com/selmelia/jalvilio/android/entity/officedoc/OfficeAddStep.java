/*
 * Serializable holder for one added approval step: the step's identity, the users taking part,
 * their permission, the flow direction and the chosen reminder option.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;

/**
 * 公文加签流程实体类
 */
public class OfficeAddStep implements Serializable {
	/**
	 * 加签步骤id
	 */
	 private String addStepId ;
	/**
	 * 加签步骤名称
	 */
	 private String addStepName ;
	/**
	 * 人员id
	 */
	 private String addStepUserIds ;
	/**
	 * 权限 默认 -1 。1 可阅，2 可阅可批  -1 自由流程 
	 */
	 private int permission = -1;
	 /**
	  * 流程类型 1加签的水平流程 2加签的纵向流程
	  */
   private int flowStepType = 1;
   /**
   	 * 加签时选择的 提醒时间，默认 ""，2 一小时，3 两小时 4 一天，5 三天
   	 */
   	 private String  remindTime;
   
	public String getAddStepId() {
		return addStepId;
	}
	public void setAddStepId(String addStepId) {
		this.addStepId = addStepId;
	}
	public String getAddStepName() {
		return addStepName;
	}
	public void setAddStepName(String addStepName) {
		this.addStepName = addStepName;
	}
	public String getAddStepUserIds() {
		return addStepUserIds;
	}
	/**
	 * A single String holds the user ids; their separator is decided wherever the value is built,
	 * not here.
	 */
	public void setAddStepUserIds(String addStepUserIds) {
		this.addStepUserIds = addStepUserIds;
	}
	public int getPermission() {
		return permission;
	}
	/**
	 * Accepts any int with no range check, and -1 stays in place until this is called.
	 */
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public int getFlowStepType() {
		return flowStepType;
	}
	/**
	 * No check against the two listed values 1 and 2.
	 */
	public void setFlowStepType(int flowStepType) {
		this.flowStepType = flowStepType;
	}
	public String getRemindTime() {
		return remindTime;
	}
	/**
	 * Stored as given, so the default is null rather than "" unless a caller sets it.
	 */
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
}
