/*
 * Holds one string, so a method can fill it for its caller.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 字符串包装，用于从方法中带回一个附加的字符串结果（如设备号）
 */
public class StringWrap {

    private String str;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
