/*
 * Serializable name-value pair of strings. The two-argument constructor sets both at once, while
 * the no-argument one leaves them null for the setters to fill in.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 用户扩展信息中的一项（名称、值）
 */
public class DetailDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String value;

    public DetailDto() {
    }

    public DetailDto(String name, String value) {
        this.name = name;
        this.value = value;
    }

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
