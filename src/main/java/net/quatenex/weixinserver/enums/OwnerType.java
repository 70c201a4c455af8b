/*
 * Maps user kinds to codes and to English and Chinese descriptions, with a static lookup from code
 * to key that works without first resolving the enum.
 */
package net.quatenex.weixinserver.enums;

/**
 * 代表用户类型的枚举类，-1代表未知，1代表学生，2代表老师，3代表家长
 * 
 *
 */
public enum OwnerType {
    STUDENT(1), TEACHER(2), PARENT(3), UNKNOWN(-1);
    private int value;

    private OwnerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Gives the code as text, for example "-1" for UNKNOWN.
     */
    public String getStringValue() {
        return String.valueOf(value);
    }

    /**
     * Any code other than 1, 2 or 3, including -1, reaches the default branch and returns UNKNOWN.
     */
    public static OwnerType valueOf(int value) {
        switch (value) {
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

    public String getEnDescription() {
        switch (this) {
        case STUDENT:
            return "student";
        case TEACHER:
            return "teacher";
        case PARENT:
            return "parent";
        default:
            return "unknown";
        }
    }

    public String getChDescription() {
        switch (this) {
        case STUDENT:
            return "学生";
        case TEACHER:
            return "老师";
        case PARENT:
            return "家长";
        default:
            return "未知用户类型";
        }
    }

    /**
     * Returns the same English words as getEnDescription for codes 1 to 3, and for any other code
     * returns the same Chinese text that getChDescription gives UNKNOWN.
     */
    public static String getRedisKey(int code) {
        switch (code) {
        case 1:
            return "student";
        case 2:
            return "teacher";
        case 3:
            return "parent";
        default:
            return "未知用户类型";
        }
    }

    /**
     * Uses the Chinese description, so string concatenation shows 学生 for STUDENT.
     */
    public String toString() {
        return this.getChDescription();
    }

    public boolean equals(OwnerType ownerType) {
        return ownerType != null && (this.value == ownerType.value);
    }

    public boolean equals(int value) {
        return this.value == value;
    }
}
