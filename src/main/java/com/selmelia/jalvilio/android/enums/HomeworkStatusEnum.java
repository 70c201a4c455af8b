/*
 * Maps the six homework states to codes 1 to 6 with Chinese labels, falling back to NOT_RELEASE
 * for unrecognised codes.
 */
package com.selmelia.jalvilio.android.enums;

public enum HomeworkStatusEnum{
    NOT_RELEASE(1),    //未发布
    TASK_NOW(2),    //作业中
    MARKING_NOW(3),    //批阅中
    SOON_RELEASED(4),    //待发布
    HAS_FINISHED(5),
    HAS_MARKED(6);
    
    public int getValue(){
        return value;
    }
    
    public String getDescription(){
        return toString();
    }

    @Override
    public String toString() {
        // Labels come from the code, so HAS_FINISHED prints "已结束" and HAS_MARKED prints "已批阅",
        // while name() still gives the constant names.
        switch(value){
        case(1):
            return "未发布";
        case(2):
            return "作业中";
        case(3):
            return "批阅中";
        case(4):
            return "待发布";
        case(5):
            return "已结束";
        case(6):
            return "已批阅";
        default:
            return "未发布";
        }
    }

    /**
     * A code such as 0 or 7 returns NOT_RELEASE, the same constant as code 1, so callers never get
     * null.
     */
    public static HomeworkStatusEnum valueOf(int status){
        switch(status){
        case(1):
            return NOT_RELEASE;
        case(2):
            return TASK_NOW;
        case(3):
            return MARKING_NOW;
        case(4):
            return SOON_RELEASED;
        case(5):
            return HAS_FINISHED;
        case(6):
            return HAS_MARKED;
        default:
            return NOT_RELEASE;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric input.
     */
    public static HomeworkStatusEnum valueOfStr(String statusStr){
        return valueOf(Integer.parseInt(statusStr));
    }
    
    private int value=0;

    HomeworkStatusEnum(int type) {
        value = type;
    }
}
