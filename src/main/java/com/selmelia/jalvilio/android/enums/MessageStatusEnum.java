/*
 * Tracks a message's status through codes 0 to 2, each constant overriding getValue and
 * getNameValue; two static lookups decode a code by scanning values().
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 消息状态
 */
public enum MessageStatusEnum{
    //已接收到消息
    RECEIVED{
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getNameValue() {
            return MSG_STATUS_RECEIVED;
        }
        
    },    
    
    // 已接收到消息并成功回馈给服务端
    OK{
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getNameValue() {
            return MSG_STATUS_OK;
        }
        
    },    
    
    // 客户端已删除
    DELETED{
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String getNameValue() {
            return MSG_STATUS_DELETED;
        }
        
    };
    
    public abstract int getValue();
    
    public abstract String getNameValue();

    
    // 已接收到消息
    private static final String MSG_STATUS_RECEIVED = "已接收到消息";
    
    // 已接收到消息并成功回馈给服务端
    private static final String MSG_STATUS_OK = "已接收并成功回馈给服务端";
    
    // 客户端已删除
    private static final String MSG_STATUS_DELETED = "客户端已删除";

    /**
     * Returns null when no code matches.
     */
    public static MessageStatusEnum get(int value) {
        // Scans the array values() returns on each call; codes are unique, so at most one constant
        // matches, e.g. get(2) gives DELETED and get(3) gives null.
        for (MessageStatusEnum obj : MessageStatusEnum.values()) {
            if (obj.getValue() == value) {
                return obj;
            }
        }
        
        return null;
    }

    /**
     * Repeats the same scan instead of calling get, and returns "" rather than null on a miss, so
     * getNameValue(1) yields the OK label and getNameValue(-1) yields "".
     */
    public static String getNameValue(int value) {
        for (MessageStatusEnum type : MessageStatusEnum.values()) {
            if (type.getValue() == value) {
                return type.getNameValue();
            }
        }
        
        return "";
    }
}
