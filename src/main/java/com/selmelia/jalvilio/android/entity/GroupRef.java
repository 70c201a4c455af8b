/*
 * Serializable record of one class a homework was assigned to, with its id, its name and two
 * counts.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 作业布置到的一个班级及其完成情况
 */
public class GroupRef implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;

    private String groupName;

    /** 已完成人数 */
    private int finishedNum;

    /** 总人数 */
    private int totalNum;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    /**
     * Both counts default to 0 and are not checked against each other, so a caller working out a
     * share must handle a totalNum of 0.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

}
