/*
 * Tracks the read state of a voice message as codes 0 to 2 with display labels. Each constant
 * overrides its code and label, and the static lookups scan values() to map a stored code back.
 */
package com.selmelia.jalvilio.android.enums;

public enum VoiceMsgType {
    UNREAD {
        public int getValue() {
            return 0;
        }

        public String getNameValue() {
            return UNREAD_STATUS;
        }
    },
    READED {
        public int getValue() {
            return 1;
        }

        public String getNameValue() {
            return READED_STATUS;
        }
    },
    VOICEREADED {
        public int getValue() {
            return 2;
        }

        public String getNameValue() {
            return VOICEREADED_STATUS;
        }
    };

    public abstract int getValue();

    public abstract String getNameValue();

    /**
     * Returns null for codes outside 0 to 2, so callers must handle a missing match.
     */
    public static VoiceMsgType get(int value) {
        for(VoiceMsgType vmt : VoiceMsgType.values()) {
            if(vmt.getValue() == value) {
                return vmt;
            }
        }

        return null;
    }

    /**
     * An unmatched code gives an empty string rather than null, e.g. getNameValue(5) returns "".
     */
    public static String getNameValue(int value) {
        for (VoiceMsgType voiceMsgType : VoiceMsgType.values()) {
            if(voiceMsgType.getValue() == value) {
                return voiceMsgType.getNameValue();
            }
        }
        return "";
    }

    private static final String UNREAD_STATUS = "未读";
    private static final String READED_STATUS = "已读";
    private static final String VOICEREADED_STATUS = "语音已读";

}
