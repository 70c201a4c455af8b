/*
 * Serializable name-value pair for one request header; both strings are stored as given, with no
 * check for null or empty.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 网页加载时附加的一个请求头（名称、值），由JS桥传入
 */
public class HeadParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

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
