/*
 * Distinguishes an app start from a resume in user logs, keyed by integer codes 1 and 2.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 唤醒、启动枚举
 *
 */
public enum UserLogType {
    //启动
    START(1),
    //唤醒
    RESUME(2);

    private int value;

    /**
     * Any code other than 1 or 2 returns null, so callers must check the result.
     */
    public static UserLogType valueOf(int userType) {
        switch (userType) {
            case 1:
                return START;
            case 2:
                return RESUME;
            default:
                return null;
        }
    }

    /**
     * A non-numeric string makes parseInt throw NumberFormatException before any lookup happens.
     */
    public static UserLogType valueOfStr(String userTypeStr) {
        return valueOf(Integer.parseInt(userTypeStr));
    }

    private UserLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    /**
     * Returns a label chosen from the code, so it differs from name(); getDescription relies on
     * this.
     */
    @Override
    public String toString() {
        String name = "";
        switch(value) {
            case 1:
                name = "启动";
                break;
            case 2:
                name = "唤醒";
                break;
            default:
                name = "未知";
                break;
        }
        return name;
    }
}
