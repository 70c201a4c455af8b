/*
 * Pairs the two document sources with integer codes 1 and 2, read back through getValue.
 */
package com.selmelia.jalvilio.android.enums;

public enum DocumentSourceEnum {
    PERSON(1),    //个人文件
    PUBLIC(2);    //公共文件
    
    public int getValue(){
        return value;
    }
    
    private int value =0;
    DocumentSourceEnum(int type){
        value = type;
    }
}
