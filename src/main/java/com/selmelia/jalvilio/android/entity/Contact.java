/*
 * Serializable phone contact built on BaseMenuDto, holding a name, a number, a pinyin string and
 * an index letter derived from a pinyin string.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 手机通讯录中的一个联系人
 */
public class Contact extends BaseMenuDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String phoneName;

    private String phoneNumber;

    /**
     * Starts as "" rather than null, so reading the pinyin before it is set gives an empty string.
     */
    private String pinYin = "";

    /**
     * Null until setFirstLetter is called. Only that method assigns it, and it always sets either
     * "#" or one letter from A to Z.
     */
    private String firstLetter;

    public Contact() {
    }

    public Contact(String phoneName, String phoneNumber) {
        this.phoneName = phoneName;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Stores the first character of the given pinyin only when it is an uppercase A-Z; anything
     * else, including null or empty, becomes "#".
     */
    public void setFirstLetter(String fullPinYin) {
        if (fullPinYin == null || fullPinYin.length() == 0) {
            firstLetter = "#";
            return;
        }
        String letter = fullPinYin.substring(0, 1);
        // Lowercase input is not upper-cased first: "zhang" gives "#", while "ZHANG" gives "Z".
        if (letter.matches("[A-Z]")) {
            firstLetter = letter;
        } else {
            firstLetter = "#";
        }
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

}
