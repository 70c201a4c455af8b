/*
 * Converts user owner-type codes (student 1, teacher 2, parent 3) to constants and labels.
 */
package com.selmelia.jalvilio.android.enums;

public enum UserOwnerTypeEnum {
    //老师
    TEACHER(2),
    //家长
    PARENT(3),
    //学生
    STUDENT(1);

    private int value;

    /**
     * Anything other than 1 or 2 maps to PARENT, so 0, 3 or 99 all give PARENT and the result is
     * never null.
     */
    public static UserOwnerTypeEnum valueOf(int ownerType) {
        switch (ownerType) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            default:
                return PARENT;
        }
    }

    /**
     * Picks a prefix label from the raw code for the related sub-information. Unlike valueOf,
     * codes other than 1 to 3 give an empty string instead of being folded into parent.
     */
    public static String getSubInfoPre(int ownerType) {
        switch (ownerType) {
            case 1:
                return "家长";
            case 2:
                return "任教科目";
            case 3:
                return "孩子";
            default:
                return "";
        }
    }

    /**
     * Non-numeric input throws NumberFormatException from parseInt.
     */
    public static UserOwnerTypeEnum valueOfStr(String ownerTypeStr) {
        return valueOf(Integer.parseInt(ownerTypeStr));
    }

    private UserOwnerTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    /**
     * Matches valueOf by using the parent label as the default branch.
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
            default:
                name = "家长";
                break;
        }
        return name;
    }
}
