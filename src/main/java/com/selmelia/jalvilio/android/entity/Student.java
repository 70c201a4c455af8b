/*
 * Serializable holder for one student, with an id, a name, a card number, a count kept as text,
 * and the classes the student belongs to, all with plain accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生（家长的孩子）
 */
public class Student implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /** 学号 */
    private String cardNumber;

    /** 未读数 */
    private String noticeNum;

    /**
     * Starts as an empty ArrayList, so getClazzs never returns null unless setClazzs is given
     * null.
     */
    private List<Clazz> clazzs = new ArrayList<Clazz>();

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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(String noticeNum) {
        this.noticeNum = noticeNum;
    }

    /**
     * Returns the live list, so adding to it changes this student's classes.
     */
    public List<Clazz> getClazzs() {
        return clazzs;
    }

    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

}
