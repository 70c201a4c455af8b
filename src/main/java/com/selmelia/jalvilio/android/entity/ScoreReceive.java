/*
 * Serializable holder for one received score report, with an id, exam and subject names, creation
 * and send times, and a transcript URL, all with plain getters and setters.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 收到的成绩单
 */
public class ScoreReceive implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String examName;

    private String subjectName;

    /**
     * Both dates are mutable java.util.Date objects, and the getters return the stored object
     * itself, so a caller that changes it changes this record too.
     */
    private Date creationTime;

    private Date sendTime;

    /**
     * Link to the transcript as text; null until set.
     */
    private String transcriptUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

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
