/*
 * Serializable bean that carries pending profile edits between pages. It does no checking, so
 * every field holds whatever was last set, including null strings and a null subject.
 */
package com.selmelia.jalvilio.android.entity;

import com.selmelia.jalvilio.android.enums.SubjectEnum;
import java.io.Serializable;

/**
 * 账号信息：个人资料修改页在各项之间传递的待提交值（昵称、性别、任教科目、手机号、密码）。
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 昵称 */
    private String nickname;

    /** 性别：1男 2女 */
    private int sex;

    /** 任教科目 */
    private SubjectEnum subject;

    /** 手机号 */
    private String phone;

    /** 原密码 */
    private String password;

    /** 新密码 */
    private String newPassword;

    /**
     * The no-argument constructor leaves every field at its default: the strings and subject are
     * null, and sex is 0, which matches neither of the two listed values.
     */
    public Account() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public SubjectEnum getSubject() {
        return subject;
    }

    public void setSubject(SubjectEnum subject) {
        this.subject = subject;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Kept separate from password so the old and new values can travel together; nothing here
     * compares them.
     */
    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

}
