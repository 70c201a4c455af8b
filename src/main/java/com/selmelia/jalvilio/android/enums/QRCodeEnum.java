/*
 * Maps QR-code type codes 1 to 6 to constants and Chinese labels, with UNKNOWN at 0 as the
 * fallback for any other code. toString returns the label, and getDescription simply calls it.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * QR Code类型
 */
public enum QRCodeEnum {
    /**
     * 班级
     */
    CLAZZ(1),

    /**
     * 圈子
     */
    CIRCLE(2),

    /**
     * 用户
     */
    USER(3),

    /**
     * 公众号登录
     */
    SUBSCRIPTION_LOGIN(4),

    /**
     * 公众号绑定
     */
    SUBSCRIPTION_BIND(5),

    /**
     * PC端登录
     */
    PC_LOGIN(6),

    UNKNOWN(0);

    private int value;

    /**
     * Unlisted codes, including UNKNOWN's own 0, fall to default and give UNKNOWN, so the result
     * is never null.
     */
    public static QRCodeEnum valueOf(int userType) {
        switch (userType) {
            case 1:
                return CLAZZ;
            case 2:
                return CIRCLE;
            case 3:
                return USER;
            case 4:
                return SUBSCRIPTION_LOGIN;
            case 5:
                return SUBSCRIPTION_BIND;
            case 6:
                return PC_LOGIN;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Parse failures are caught and leave intValue at 0, so "abc", null or an empty string all
     * give UNKNOWN, as does an out-of-range number such as "7". The stack trace is printed, but
     * nothing is thrown.
     */
    public static QRCodeEnum valueOfStr(String userTypeStr) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(userTypeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return valueOf(intValue);
    }

    private QRCodeEnum(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {

        switch (value) {
            case 1:
                return "班级";
            case 2:
                return "圈子";
            case 3:
                return "用户";
            case 4:
                return "公众号登录";
            case 5:
                return "公众号绑定";
        case 6:
            return "PC端登录";

            default:
                return "未知";
        }
    }

}
