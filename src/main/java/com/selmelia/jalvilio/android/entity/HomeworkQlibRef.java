/*
 * Serializable model of one spoken-homework item. It keeps fields for a word and its word type, a
 * single sentence, and a list of Sentence entries side by side, plus an audio path and a best
 * score as a string. Nothing here checks that only the fields matching questionType are filled.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 口语作业中的一道题（单词、句子或课文）
 */
public class HomeworkQlibRef implements Serializable {
    private static final long serialVersionUID = 1L;

    private String questionLibId;

    /** 题型，见QuestionTypeEnum */
    private int questionType;

    private String word;

    /** 词性 */
    private String wordType;

    /**
     * A single sentence string held apart from sentenceList; setting one leaves the other
     * unchanged.
     */
    private String sentence;

    /** 课文的句子 */
    private List<Sentence> sentenceList;

    /** 音频地址 */
    private String path;

    /** 最高得分 */
    private String scoreStr;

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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordType() {
        return wordType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The best score stays a String, so any numeric use needs parsing first.
     */
    public String getScoreStr() {
        return scoreStr;
    }

    public void setScoreStr(String scoreStr) {
        this.scoreStr = scoreStr;
    }

}
