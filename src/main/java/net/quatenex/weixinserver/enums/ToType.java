/*
 * Maps message recipient kinds, including the 11 and 12 variants, to codes and Chinese labels.
 */
package net.quatenex.weixinserver.enums;

/**
 * 消息发送对象类型枚举
 *
 * 1代表user,2代表group,3代表notice,11代表新版单聊,12代表新版群聊
 */
public enum ToType {
    USER(1), GROUP(2), NOTICE(3),USERNEW(11),GROUPNEW(12);
    private int value;

    private ToType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The codes are not contiguous: 0, 4 to 10 and anything above 12 all fall back to USER.
     */
    public static ToType valueOf(int value) {
        switch (value) {
        case 1:
            return USER;
        case 2:
            return GROUP;
        case 3:
            return NOTICE;
        case 11:
            return USERNEW;
        case 12:
            return GROUPNEW;
        default:
            return USER;
        }
    }

    public String toString() {
        switch (this) {
        case USER:
            return "用户";
        case GROUP:
            return "群组";
        case NOTICE:
            return "系统通知";
        case USERNEW:
            return "新版单聊";
        case GROUPNEW:
            return "新版群聊";
        default:
            return "用户";
        }
    }

    /**
     * Overloads rather than overrides equals(Object); it compares codes and is false for null.
     */
    public boolean equals(ToType toType) {
        return toType != null && (this.value == toType.value);
    }

    /**
     * Lets callers compare with a raw int, so GROUPNEW.equals(12) is true.
     */
    public boolean equals(int value) {
        return this.value == value;
    }
}
