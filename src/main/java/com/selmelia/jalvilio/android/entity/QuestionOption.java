/*
 * Serializable pair of an option name and its HTML content for a choice question, with plain
 * accessors.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 选择题的一个选项（选项名、内容）
 */
public class QuestionOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Option label, kept apart from the HTML body held in value.
     */
    private String name;

    /** 选项内容（HTML） */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
