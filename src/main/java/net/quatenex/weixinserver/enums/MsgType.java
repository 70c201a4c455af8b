/*
 * Lists the message kinds with integer codes 1 to 8, converting codes to kinds and kinds to
 * Chinese labels.
 */
package net.quatenex.weixinserver.enums;

public enum MsgType {
    TEXT(1),IMAGE(2), VOICE(3), NOTICE(4), SHARE(5), DOC(6),CIRCLE(7), GROUPSPACE(8);
    private int value;

    private MsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 1 to 8, such as 0 or 9, fall back to TEXT instead of failing, so an unknown
     * type reads as text.
     */
    public static MsgType valueOf(int value) {
        switch (value) {
        case 1:
            return TEXT;
        case 2:
            return IMAGE;
        case 3:
            return VOICE;
        case 4:
            return NOTICE;
        case 5:
            return SHARE;
        case 6:
            return DOC;
        case 7:
            return CIRCLE;
        case 8:
            return GROUPSPACE;
        default:
            return TEXT;
        }
    }

    /**
     * Returns a Chinese label, so name() must be used where the constant name itself is needed.
     */
    public String toString() {
        switch (this) {
        case TEXT:
            return "文字";
        case IMAGE:
            return "图片";
        case VOICE:
            return "语音";
        case NOTICE:
            return "通知";
        case SHARE:
            return "分享";
        case DOC:
            return "文档";
        case CIRCLE:
            return "圈子";
        case GROUPSPACE:
            return "群空间";
        default:
            return "文字";
        }
    }

    public boolean equals(MsgType msgType) {
        return msgType != null && (this.value == msgType.value);
    }

    /**
     * Compares against a raw code, so IMAGE.equals(2) is true; this overload leaves equals(Object)
     * unchanged.
     */
    public boolean equals(int value) {
        return this.value == value;
    }
}
