/*
 * Result of a socket request that can cross a Binder: an error code, a command and, only when
 * there is no error, the message bytes. writeToParcel and the Parcel constructor must keep the
 * same field order, and both skip the message for any error code.
 */
package com.selmelia.jalvilio.android.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SocketResult implements Parcelable {
    /**
     * Error codes; only NO_ERROR carries a message, and setErrorCode clears the command for the
     * others.
     */
    public static final int NO_ERROR = 0;
    public static final int TIMEOUT_ERROR = 1;//连接超时
    public static final int NO_LOGIN_ERROR = 2;//未登陆
    public static final int NO_NETWORK = 3;//没网络

    public static final Parcelable.Creator<SocketResult> CREATOR = new Parcelable.Creator<SocketResult>() {
        @Override
        public SocketResult createFromParcel(Parcel in) {
            return new SocketResult(in);
        }

        @Override
        public SocketResult[] newArray(int size) {
            return new SocketResult[size];
        }
    };

    private int command;
    private byte[] message;
    private int messageLength;
    private int errorCode;

    public SocketResult() {

    }

    public SocketResult(int command, byte[] message) {
        this.command = command;
        this.message = message;
        // message must be non-null here, because its length is read directly; messageLength is
        // kept in step with it.
        this.messageLength = message.length;
        this.errorCode = NO_ERROR;
    }

    public SocketResult(Parcel in) {
        errorCode = in.readInt();
        command = in.readInt();
        // Reads in writeToParcel's order. The stored length sizes the array first, and
        // readByteArray then fills it and expects that size to match the array length written in
        // the parcel.
        if (errorCode == NO_ERROR) {
            messageLength = in.readInt();
            message = new byte[messageLength];
            in.readByteArray(message);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeInt(command);
        if (errorCode == NO_ERROR) {
            // messageLength goes ahead of the array, and writeByteArray prefixes the bytes with
            // their length again.
            dest.writeInt(messageLength);
            dest.writeByteArray(message);
        }
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
        // A null message counts as length 0.
        this.messageLength = message != null ? message.length : 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // Any error code clears the command.
        if (errorCode != NO_ERROR)
            command = 0;//有错误就不管命令了
    }

}
