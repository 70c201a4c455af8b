/*
 * Maps contact-state codes 0 to 3 to constants and Chinese labels; getDescription returns the
 * toString label.
 */
package com.selmelia.jalvilio.android.enums;

public enum ContactsStateType{
    ADD(0),    //未添加
    
    INVITE(1),    //邀请
    
    HASADD(2),    //已添加
    
    HASINVITE(3);    //已邀请
    
    public int getValue(){
        return value;
    }
    
    public String getDescription(){
        return toString();
    }
    
    @Override
    public String toString() {
        // Labels follow the stored code, not name(), so ADD still has name() "ADD".
        switch(value){
        case(0):
            return "添加";
        case(1):
            return "邀请";
        case(2):
            return "已添加";
        default:
            return "已邀请";
        }
    }
    
    /**
     * Any code but 0 to 2, negatives included, yields HASINVITE; valueOf(7) gives HASINVITE.
     */
    public static ContactsStateType valueOf(int state){
        switch(state){
        case(0):
            return ADD;
        case(1):
            return INVITE;
        case(2):
            return HASADD;
        default:
            return HASINVITE;
        }
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text before any
     * mapping happens.
     */
    public static ContactsStateType valueOfStr(String stateType){
        return valueOf(Integer.parseInt(stateType));
    }
    
    private int value=0;

    ContactsStateType(int state) {
        value = state;
    }
}
