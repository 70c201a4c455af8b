/*
 * Holds one feature's name and an on/off flag that can be changed after construction. It writes
 * both to an Android Parcel and reads them back through CREATOR.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class EditEntry implements Parcelable {

    private String name;
    private boolean enable;

    public static final Creator<EditEntry> CREATOR = new Creator<EditEntry>() {
        @Override
        public EditEntry createFromParcel(Parcel in) {
            return new EditEntry(in);
        }

        @Override
        public EditEntry[] newArray(int size) {
            return new EditEntry[size];
        }
    };

    public EditEntry(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the name string first, then the
     * flag as one byte, where any non-zero value means enabled.
     */
    private EditEntry(Parcel in) {
        name = in.readString();
        enable = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    @Override
    public String toString() {
        return "{" + name + ":" + enable + '}';
    }
}
