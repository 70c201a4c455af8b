/*
 * Serializable holder for one student's homework result: a completion state, a review state and
 * the total score. The score is kept as a String, so any parsing into a number is left to the
 * caller.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class HomeworkFinished implements Serializable {
    private static final long serialVersionUID = -1939691005436181627L;

    /**
     * 完成状态 1：已完成 2：未完成
     */
    private int finishedStatus;

    /**
     * 批阅状态 1未阅 2已阅
     */
    private int auditStatus;

    /**
     * 总得分
     */
    private String totalScore;

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public int getFinishedStatus() {
        return finishedStatus;
    }

    public void setFinishedStatus(int finishedStatus) {
        this.finishedStatus = finishedStatus;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }
}
