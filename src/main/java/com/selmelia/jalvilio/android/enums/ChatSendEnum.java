/*
 * Send states of a chat message, each carrying an int from 0 to 4; valueOf(int) maps a number
 * back, treating any unknown number as READED.
 */
package com.selmelia.jalvilio.android.enums;

public enum ChatSendEnum {
    FAILED(0), SENDING(1), UNRECEIVE(2), UNREAD(3), READED(4);

    private int value;

    private ChatSendEnum(int value) {
        this.value = value;
    }

    public static ChatSendEnum valueOf(int value) {
        switch (value) {
        case 0:
            return FAILED;
        case 1:
            return SENDING;
        case 2:
            return UNRECEIVE;
        case 3:
            return UNREAD;
        case 4:
            return READED;
        }
        return READED;
    }

    public int getValue() {
        return value;
    }

}
