/*
 * Serializable model of an exam and its transcript: names, the class it belongs to, subjects, a
 * send state from ExamStateEnum, two Date times and a page address. It only holds these values.
 * The state and the times are set separately, so nothing ties a sent state to a non-null sendTime.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.jalvilio.android.enums.ExamStateEnum;
import java.io.Serializable;
import java.util.Date;

/**
 * 考试（成绩单）
 */
public class Exam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * classId and className are set separately and never checked against each other.
     */
    private String classId;

    private String className;

    /** 考试科目 */
    private String subjects;

    /** 发送状态 */
    private ExamStateEnum state;

    private Date creationTime;

    private Date sendTime;

    /** 成绩单页面地址 */
    private String transcriptUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * All subjects sit in one String, and this class does not split it.
     */
    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public ExamStateEnum getState() {
        return state;
    }

    public void setState(ExamStateEnum state) {
        this.state = state;
    }

    /**
     * Date objects are stored and returned as the same references, so changing a returned Date
     * changes this exam.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getTranscriptUrl() {
        return transcriptUrl;
    }

    public void setTranscriptUrl(String transcriptUrl) {
        this.transcriptUrl = transcriptUrl;
    }

}
