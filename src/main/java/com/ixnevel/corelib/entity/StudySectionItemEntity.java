/*
 * Holds one selectable filter option: its id, its label, and whether it is currently chosen. It
 * can be passed through a Parcel, so the selection state survives being handed to another screen.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of the dubbing list filters (a school period or a video type); id "0" is "all".
 */
public class StudySectionItemEntity implements Parcelable {

    public String id;

    public String name;

    public boolean isSelect;

    public StudySectionItemEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // A Parcel has no boolean writer here, so the flag goes in as one byte. The constructor
        // turns any non-zero byte back into true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    protected StudySectionItemEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * Rebuilds options from the fields in the order that writeToParcel wrote them.
     */
    public static final Creator<StudySectionItemEntity> CREATOR = new Creator<StudySectionItemEntity>() {
        @Override
        public StudySectionItemEntity createFromParcel(Parcel source) {
            return new StudySectionItemEntity(source);
        }

        @Override
        public StudySectionItemEntity[] newArray(int size) {
            return new StudySectionItemEntity[size];
        }
    };
}
