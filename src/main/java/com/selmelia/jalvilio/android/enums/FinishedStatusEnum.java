/*
 * Maps completion states to codes 1 to 3 with Chinese labels, treating unrecognised codes as not
 * finished.
 */
package com.selmelia.jalvilio.android.enums;

public enum FinishedStatusEnum{
    WWC(1),   
    YWC(2),
    ZYZ(3);
    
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
            return "未完成";
        case(2):
            return "已完成";
        case(3):
            return "作业中";
        default:
            return "未完成";
        }
    }
    
    /**
     * Unknown codes such as 0 or 9 fall back to WWC rather than failing, so a bad code and code 1
     * give the same constant.
     */
    public static FinishedStatusEnum valueOf(int status){
        switch(status){
        case(1):
            return WWC;
        case(2):
            return YWC;
        case(3):
            return ZYZ;
        default:
            return WWC;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public static FinishedStatusEnum valueOfStr(String statusStr){
        return valueOf(Integer.parseInt(statusStr));
    }
    
    private int value=0;

    FinishedStatusEnum(int type) {
        value = type;
    }
}
