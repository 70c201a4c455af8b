/*
 * Lists the friend-request states with their integer codes, converting codes to states and states
 * to Chinese labels.
 */
package net.quatenex.weixinserver.enums;

public enum FriendRequestStateType {
    WAIT4HANDLE(0), SEND(1), NOTIFY(2), AGREE(3), DISAGREE(4);
    private int value;

    private FriendRequestStateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads the built-in valueOf(String); any unmapped code, for example 9, falls back to
     * WAIT4HANDLE, so it can't be told apart from 0.
     */
    public static FriendRequestStateType valueOf(int value) {
        switch (value) {
        case 0:
            return WAIT4HANDLE;
        case 1:
            return SEND;
        case 2:
            return NOTIFY;
        case 3:
            return AGREE;
        case 4:
            return DISAGREE;
        default:
            return WAIT4HANDLE;
        }
    }

    public String toString() {
        switch (this) {
        case WAIT4HANDLE:
            return "待处理";
        case SEND:
            return "已发送";
        case NOTIFY:
            return "已通知";
        case AGREE:
            return "同意";
        case DISAGREE:
            return "拒绝";
        default:
            return "待处理";
        }
    }

    /**
     * This is an overload, not an override of equals(Object); it compares codes and returns false
     * for null.
     */
    public boolean equals(FriendRequestStateType stateType) {
        return stateType != null && (this.value == stateType.value);
    }

    public boolean equals(int value) {
        return this.value == value;
    }
}
