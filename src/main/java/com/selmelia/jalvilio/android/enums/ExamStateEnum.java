/*
 * Maps exam-sending states to codes 1 and 2, plus -1 for unknown, with Chinese labels from
 * toString.
 */
package com.selmelia.jalvilio.android.enums;

public enum ExamStateEnum{
    UNSEND(1),    
    
    SEND(2),
    
    UNKNOW(-1); 
    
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
            return "未发送";
        case(2):
            return "已发送";
        default:
            return "未知";
        }
    }
    
    /**
     * Any code but 1 or 2 yields UNKNOW, so valueOf(0) and valueOf(-1) agree.
     */
    public static ExamStateEnum valueOf(int examState){
        switch(examState){
        case(1):
            return UNSEND;
        case(2):
            return SEND;
        default:
            return UNKNOW;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text.
     */
    public static ExamStateEnum valueOfStr(String examState){
        return valueOf(Integer.parseInt(examState));
    }
    
    private int value=0;

    ExamStateEnum(int type) {
        value = type;
    }
}
