/*
 * Carries one question as placed in a homework: the homework and source question it links to, its
 * score, ordering, text, explanation, audio, subject, type codes, answers and options. It is
 * Serializable and made only of fields with plain getters and setters. No method checks or
 * converts any value. Type, source and option kind are raw int codes, with their meanings noted
 * beside each field.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷题目实体类
 * 
 */
public class HomeworkQlibRefDto implements Serializable {

    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 作业ID
     */
    private String homeworkId;

    /**
     * 题目ID(取题库或教材题目ID）
     */
    private String questionLibId;

    /**
     * 题目来源id：题库题目 或教材题目id
     */
    private String sourceId;

    /**
     * ReadQuestion:0 WriteQuestion:1
     */
    private int homeworkType;

    /**
     * 分值
     */
    private int scoreValue;

    /**
     * 大题类型顺序（01 客观题；02 问答题…）
     */
    private int questionTypeOrder;

    /**
     * 顺序号
     */
    private int displayOrder;

    /**
     * 题目信息
     */
    private String title;
    /**
     * titleTxt is kept apart from title and has its own accessors; nothing here keeps the two in
     * step.
     */
    private String titleTxt;
    
    /**
     * 题目解析
     */
    private String tip;

    /**
     * The audio address and its length have no link in code; soundTimeLength starts at 0 and stays
     * so until set, and its unit is not fixed here.
     */
    private String soundUrl;

    private long soundTimeLength = 0;

    /**
     * 题目所属学科
     */
    private String subjectCode;

    /**
     * 题目来源：1:教材 2：题库
     */
    private int sourceCode;

    /**
     * 题目类型： 0: 选择题 1: 填空题; 4：问答题
     */
    private int questionType;

    /**
     * 选项类型：1：图片 2：文字
     */
    private int optionType;

    /**
     * 用于显示题目編號1（填空題不更新題目編號）
     */
    private int currentNum;

    /**
     * 正确答案
     */
    private String correctAnswer;

    /**
     * 选择题、填空题:abcdef;问答题:0
     */
    private String answer;

    /**
     * 选择题:图片型选项{"questionOptionType":"1","optionImageList":[{"imgUrl":"string"}],"options":[{"option":"string"
     * }]}
     * <p/>
     * 类型=2
     * {"questionOptionType":"2","optionImageList":[{"imgUrl":null,"option":"A"},{"imgUrl":null,"option":"B"},{"imgUrl"
     * :null,"option":"C"},{"imgUrl":null,"option":"D"}],"options":[{"option":"A","uuid":"fdfccb22-654d-4a1a-968f-d590466ad456"},{"option":"B","uuid":"922137ef-5b5d-4b9e-bda8-85b97250137c"},{"option":"C","uuid":"064e5325-79ef-4359-8ebf-d3b12ea74dd5"},{"option":"D","uuid":"295474eb-802a-4718-8620-0f1e0f64ca73"}]}
     */
    private List<QuestionOption> questionOptionList;

    public String getTitle() {
        return title;
    }

    public String getTitleTxt() {
        return titleTxt;
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public long getSoundTimeLength() {
        return soundTimeLength;
    }

    public void setSoundTimeLength(long soundTimeLength) {
        this.soundTimeLength = soundTimeLength;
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

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    /**
     * answer and correctAnswer are separate strings; no method here compares them or fills one
     * from the other.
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

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * object. Serializing this object also serializes a non-null list and each QuestionOption in
     * it, so they must be serializable or writing fails with NotSerializableException.
     */
    public List<QuestionOption> getQuestionOptionList() {
        return questionOptionList;
    }

    /**
     * Keeps the caller's list reference rather than a copy; a null list stays null and the getter
     * then returns null.
     */
    public void setQuestionOptionList(List<QuestionOption> questionOptionList) {
        this.questionOptionList = questionOptionList;
    }

    public int getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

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

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(int homeworkType) {
        this.homeworkType = homeworkType;
    }

    /**
     * scoreValue is an int, so fractional points cannot be stored here, unlike the double scores
     * in HomeworkGroupRef.
     */
    public int getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public int getQuestionTypeOrder() {
        return questionTypeOrder;
    }

    public void setQuestionTypeOrder(int questionTypeOrder) {
        this.questionTypeOrder = questionTypeOrder;
    }

    /**
     * displayOrder and questionTypeOrder are stored as given; nothing here sorts by them or checks
     * for duplicates.
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }
    
    
}
