/*
 * Serializable set of editing options for a document's current task: which flow and task it
 * belongs to, the urgency choices, the completion time limit and the step types that can be
 * picked.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import java.io.Serializable;
import java.util.List;

/**
 * 公文编辑标志对象
 */
public class OfficePost implements Serializable{
	/**  任务id*/
	private String taskId;  
	
	/**  公文流程id*/
	private String flowId;  
	
	/**  更改紧急程度类型，就是紧急程度的集合列表*/
	private String officedocType; 
	
	/**  办结时限*/
	private int  easyLevel;
	
	/**
	 * Each StepType also implements IPickerViewData, so this list can feed a picker directly, with
	 * its content text as the label.
	 */
	private List<StepType> stepTypeList;
	 
	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getOfficedocType() {
		return officedocType;
	}

	public void setOfficedocType(String officedocType) {
		this.officedocType = officedocType;
	}

	public List<StepType> getStepTypeList() {
		return stepTypeList;
	}

	public void setStepTypeList(List<StepType> stepTypeList) {
		this.stepTypeList = stepTypeList;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Holds an int, while OfficeDocDetail keeps its easyLevel as a String, so moving a value
	 * between them needs conversion.
	 */
	public int getEasyLevel() {
		return easyLevel;
	}

	public void setEasyLevel(int easyLevel) {
		this.easyLevel = easyLevel;
	}
	
	
}
