/*
 * Pairs the two document-direction codes W04 and W05 with labels and resolves a code string back
 * to a constant. Each constant also exposes a lookup into OfficeDocPushEnum.
 */
package com.selmelia.jalvilio.android.enums;

public enum OfficeCodeEnum {
    /**
     * 收文
     */
    RECEIVE {
        @Override
        public String getValue() {
            return "W05";
        }
        
        public String getDescribe() {
            return RECEIVE_NAME;
        }
        
        // Ignores which constant it is called on and delegates to the static OfficeDocPushEnum
        // lookup, so RECEIVE.getOfficeDocPushEnum("W0401") still yields OFFICE_DOC_SEND.
        public OfficeDocPushEnum getOfficeDocPushEnum(String value) {
            return OfficeDocPushEnum.getOfficeDocPushEnum(value);
        }
    },
    /**
     * 发文
     */
    SEND {
        @Override
        public String getValue() {
            return "W04";
        }
        
        public String getDescribe() {
            return SEND_NAME;
        }
        
        public OfficeDocPushEnum getOfficeDocPushEnum(String value) {
            return OfficeDocPushEnum.getOfficeDocPushEnum(value);
        }
    };
    
    private final static String RECEIVE_NAME = "收文";
    private final static String SEND_NAME = "发文";
    
    
    public abstract String getValue();
    
    public abstract String getDescribe();
    
    public abstract OfficeDocPushEnum getOfficeDocPushEnum(String value);
    
    /**
     * Unknown codes give null. A null argument throws NullPointerException, because a switch on a
     * String dereferences it.
     */
    public static OfficeCodeEnum getOfficeCodeEnum(String value) {
        switch (value) {
            case "W04":
                return SEND;
            case "W05":
                return RECEIVE;
            default:
                return null;
        }
    }
}
