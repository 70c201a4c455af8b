/*
 * Models the user role with integer codes, using UNKNOWN (-1) as the catch-all.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 学生or教师or家长
 *
 */
public enum UserType {

    //学生
    STUDENT(1),
    //老师
    TEACHER(2),
    //家长
    PARENT(3),
    //未知
    UNKNOWN(-1);

    private int value;

    /**
     * Unknown codes, including -1 and 0, map to UNKNOWN, so unlike UserLogType.valueOf this never
     * returns null.
     */
    public static UserType valueOf(int userType) {
        switch (userType) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            case 3:
                return PARENT;
            default:
                return UNKNOWN;
        }
    }

    /**
     * parseInt throws NumberFormatException on non-numeric text; only parsable numbers reach the
     * UNKNOWN fallback.
     */
    public static UserType valueOfStr(String userTypeStr) {
        return valueOf(Integer.parseInt(userTypeStr));
    }

    private UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    /**
     * The label comes from the code, and -1 takes the default branch.
     */
    @Override
    public String toString() {
        String name = "";
        switch(value) {
            case 1:
                name = "学生";
                break;
            case 2:
                name = "老师";
                break;
            case 3:
                name = "家长";
                break;
            default:
                name = "未知";
                break;
        }
        return name;
    }

}
