/*
 * Describes the two ways the app is launched, each constant supplying its code and Chinese label
 * through overridden abstract methods.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 应用启动方式
 */
public enum InitTypeEnum{
    CLIENT{
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getNameValue() {
            return CLIENT_TYPE;
        }
        
    },    //客户端启动
    
    WEBVIEW{
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getNameValue() {
            return WEBVIEW_TYPE;
        }
        
    };    //webview启动
    
    
    public abstract int getValue();
    
    public abstract String getNameValue();
    
    //客户端启动
    private static final String CLIENT_TYPE = "客户端启动";
    
    //webview启动
    private static final String WEBVIEW_TYPE = "webview启动";


    
    /**
     * Scans values() for a matching code and returns its label, or "" when none matches:
     * getNameValue(1) gives "webview启动" and getNameValue(2) gives "".
     */
    public static String getNameValue(int value) {
        for (InitTypeEnum type : InitTypeEnum.values()) {
            if (type.getValue() == value) {
                return type.getNameValue();
            }
        }
        
        return "";
    }
}
