/*
 * Serializable step an official document can be sent back to, which can also fill a picker wheel.
 * The picker shows the step's task name, while the other fields identify the task to return to and
 * its assignee.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import com.selmelia.android.lib.wheel.adapter.IPickerViewData;

import java.io.Serializable;

/**
 * 公文可退回到的一个步骤
 */
public class OfficeBack implements Serializable, IPickerViewData {
    private static final long serialVersionUID = 1L;

    /**
     * Id of the task the document returns to, as opposed to the definition key of that step.
     */
    private String backTaskId;

    private String taskDefinitionKey;

    private String taskName;

    private String assigneeId;

    public String getBackTaskId() {
        return backTaskId;
    }

    public void setBackTaskId(String backTaskId) {
        this.backTaskId = backTaskId;
    }

    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }

    public void setTaskDefinitionKey(String taskDefinitionKey) {
        this.taskDefinitionKey = taskDefinitionKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public void setAssigneeId(String assigneeId) {
        this.assigneeId = assigneeId;
    }

    /**
     * The picker wheel shows this text for the item, so the step appears under its task name.
     */
    public String getPickerViewText() {
        return taskName;
    }

}
