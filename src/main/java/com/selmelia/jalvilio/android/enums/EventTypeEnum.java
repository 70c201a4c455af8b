/*
 * Gives the three scroll states the integer codes 1 to 3, returned by getValue.
 */
package com.selmelia.jalvilio.android.enums;

public enum EventTypeEnum {
    PAGE_UP(1),    //上滑
    PAGE_DOWN(2), //下滑
    PAGE_STATIC(3);   //静默
    
    public int getValue(){
        return name;
    }
    
    private int name=0;
    
    EventTypeEnum(int name){
        this.name = name;
    }
}
