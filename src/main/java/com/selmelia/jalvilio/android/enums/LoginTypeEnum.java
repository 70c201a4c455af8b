/*
 * Gives the four login methods string codes "0" to "3", returned by getValue instead of numbers.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 登录方式
 */
public enum LoginTypeEnum{
    USERNAME("0"),// 用户名  
    EMAIL("1"),// 邮箱 
    MOBILE("2"),// 手机 
    SEQUENCE("3");// 序列    
    
    public String getValue(){
        return name;
    }
    
    private String name = "";
    
    LoginTypeEnum(String name) {
        this.name = name;
    }
}
