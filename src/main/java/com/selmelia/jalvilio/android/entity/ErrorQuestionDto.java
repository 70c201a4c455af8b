/*
 * Serializable model of one question held in the wrong-question book, carrying its ids, type
 * codes, HTML text, options, answer, explanation and audio. It holds data only: nothing here
 * checks that the type codes agree with the option list, or that the audio length matches the
 * audio.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 错题本中的一道题
 */
public class ErrorQuestionDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The entry's own id, kept apart from questionLibId.
     */
    private String id;

    /** 题目ID */
    private String questionLibId;

    /** 题型，见QuestionTypeEnum */
    private int questionType;

    /** 选项类型：2为多选 */
    private int optionType;

    /** 题干（HTML） */
    private String titleTxt;

    /** 选项 */
    private List<QuestionOption> questionOptionList;

    /** 正确答案（HTML） */
    private String correctAnswer;

    /** 解析（HTML） */
    private String tip;

    /** 题目音频 */
    private String soundUrl;

    /** 音频时长（秒） */
    private int soundTimeLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public void setQuestionLibId(String questionLibId) {
        this.questionLibId = questionLibId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    /**
     * An int with no range check, so any value other than 2 is left for callers to interpret.
     */
    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getTitleTxt() {
        return titleTxt;
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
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

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    /**
     * Seconds as an int, 0 when unset. A question with no soundUrl may still carry a nonzero
     * length, because the two are set separately.
     */
    public int getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(int soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
    }

}
