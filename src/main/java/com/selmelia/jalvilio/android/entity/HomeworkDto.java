/*
 * Serializable holder for one homework assignment: its identity, subject and grade, scheduling
 * times and progress counters, and the classes it is assigned to. It only stores and returns
 * values through getters and setters, with no logic of its own besides a default for structType.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

public class HomeworkDto implements Serializable {
    /**
     * Fixed stream identifier, so serialized instances can be read only while this value stays
     * unchanged.
     */
    private static final long serialVersionUID = 2484029221625485659L;

    /**
     * id
     */
    private String id;

    /**
     * 作业名称
     */
    private String title;

    /**
     * 科目编码
     */
    private String subjectCode;

    private String userId;

    /**
     * 作业类型(1:上传 2:制作）
     */
    private int homeworkType;

    private int status;

    /**
     * The progress counters are plain ints that the setters store without bounds checks, so
     * finishedNum never exceeding totalNum is up to the caller.
     */
    private int finishedNum;// 完成数量

    private int totalNum;// 总的教学班

    private int totalUsedSecond;// 作业耗时

    /**
     * By its own convention, 0 means the homework has not been started and a value equal to the
     * total question count means it is done.
     */
    private int currentQuestionNum;// 当前做到多少题 ，0表示没开始 totalQuestionNum 表示已做完

    /**
     * The time fields are boxed Longs, so a missing time is null; unboxing one into a long without
     * a null check throws NullPointerException.
     */
    private Long startTime;

    private Long endTime;

    private Long creationTime;

    /**
     * Starts at 1, so an instance that never receives a structure type reports 1, not 0.
     */
    private int structType = 1;// 考卷结构1年级-学科2册数

    private int gradeCode;

    private int doneNum;// 做过题目的数量

    private int seeAnswerType;//看答案时机

    /**
     * 作业布置所在的班级集合
     */
    private List<HomeworkGroupRef> homeworkGroupRefList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(int homeworkType) {
        this.homeworkType = homeworkType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public int getStructType() {
        return structType;
    }

    public void setStructType(int structType) {
        this.structType = structType;
    }

    public int getGradeCode() {
        return gradeCode;
    }

    public void setGradeCode(int gradeCode) {
        this.gradeCode = gradeCode;
    }

    public List<HomeworkGroupRef> getHomeworkGroupRefList() {
        return homeworkGroupRefList;
    }

    public void setHomeworkGroupRefList(List<HomeworkGroupRef> homeworkGroupRefList) {
        this.homeworkGroupRefList = homeworkGroupRefList;
    }

    public int getDoneNum() {
        return doneNum;
    }

    public void setDoneNum(int doneNum) {
        this.doneNum = doneNum;
    }

    public int getTotalUsedSecond() {
        return totalUsedSecond;
    }

    public void setTotalUsedSecond(int totalUsedSecond) {
        this.totalUsedSecond = totalUsedSecond;
    }

    public int getCurrentQuestionNum() {
        return currentQuestionNum;
    }

    public void setCurrentQuestionNum(int currentQuestionNum) {
        this.currentQuestionNum = currentQuestionNum;
    }

    public int getSeeAnswerType() {
        return seeAnswerType;
    }

    public void setSeeAnswerType(int seeAnswerType) {
        this.seeAnswerType = seeAnswerType;
    }
}
