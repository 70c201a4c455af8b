/*
 * Serializable model of one homework question together with a student's work on it: ids, a subject
 * code, type codes, HTML question text and options, the student's answer and the correct answer,
 * an explanation, seeparComments, audio and scoring. It only stores values and no getter derives
 * anything, so the String score is never compared here with the int scoreValue.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 作业中的一道题及学生的作答、批改
 */
public class HomeworkDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * homeworkId and questionLibId are set separately, and this class does not combine or check
     * them.
     */
    private String homeworkId;

    private String questionLibId;

    /**
     * A String code, unlike the int questionType and optionType codes.
     */
    private String subjectCode;

    /** 题型，见QuestionTypeEnum */
    private int questionType;

    /** 选项类型：2为多选 */
    private int optionType;

    /** 题干（HTML） */
    private String title;

    /**
     * May be null when never set. The getter returns this same list, so edits made through it
     * change this object.
     */
    private List<QuestionOption> questionOptionList;

    /** 学生答案（HTML） */
    private String answer;

    /** 正确答案（HTML） */
    private String correctAnswer;

    /** 解析（HTML） */
    private String tip;

    /** 批语（HTML） */
    private String seeparComments;

    /**
     * Audio address set separately from soundTimeLength, which stays 0 unless it is given.
     */
    private String soundUrl;

    /** 音频时长（秒） */
    private int soundTimeLength;

    /** 得分 */
    private String score;

    /** 分值 */
    private int scoreValue;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }

    /**
     * answer and correctAnswer are both HTML strings, and this class does not compare them.
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getSeeparComments() {
        return seeparComments;
    }

    public void setSeeparComments(String seeparComments) {
        this.seeparComments = seeparComments;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public int getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(int soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
    }

    public String getScore() {
        return score;
    }

    /**
     * The score is a String while scoreValue is an int, so a caller comparing them must parse the
     * score first and handle text that is not a number.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    /**
     * Defaults to 0 when unset.
     */
    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

}
