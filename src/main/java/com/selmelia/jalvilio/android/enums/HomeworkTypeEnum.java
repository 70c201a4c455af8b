/*
 * Maps homework kinds to codes 1 and 2 with Chinese labels; anything unrecognised is treated as
 * ONLINE.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 作业类型
 */
public enum HomeworkTypeEnum{
    ONLINE(1), 
    SPOKEN_ONLINE(2);
    
    public int getValue(){
        return value;
    }
    
    public String getDescription(){
        return toString();
    }
    
    @Override
    public String toString() {
        switch(value){
        case(1):
            return "在线作业";
        case(2):
            return "口语作业";
        default:
            return "在线作业";
        }
    }
    
    /**
     * Every code other than 2 yields ONLINE, so valueOf(0) equals valueOf(1).
     */
    public static HomeworkTypeEnum valueOf(int userType){
        switch(userType){
        case(1):
            return ONLINE;
        case(2):
            return SPOKEN_ONLINE;
        default:
            return ONLINE;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric input.
     */
    public static HomeworkTypeEnum valueOfStr(String userTypeStr){
        return valueOf(Integer.parseInt(userTypeStr));
    }
    
    private int value=0;

    HomeworkTypeEnum(int type) {
        value = type;
    }
}
