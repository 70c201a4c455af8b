/*
 * Serializable option entry holding its text, a sort order, an id and a recording path, with one
 * getter and setter per field.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 错题原因选项entity
 */
public class Sentence implements Serializable {
    private static final long serialVersionUID = 7814268995254606647L;
    // 错误原因内容
    private String sentence;
    // 排序字段
    private int orderid;
    // 选项id
    private String sentenceId;
    /**录音路径*/
    private String sentencePath;

    /**
     * orderid is a primitive int, so an option whose order was never set sorts as 0 alongside any
     * real order of 0.
     */
    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getSentencePath() {
        return sentencePath;
    }

    public void setSentencePath(String sentencePath) {
        this.sentencePath = sentencePath;
    }
}
