/*
 * Represents one selectable area with a name, an id and a selection state, and parcels all three
 * so the selection state is kept when the object is passed through a Parcel.
 */
package com.ixnevel.mockexam.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

/**
 * description ： 地区
 */

public class MockExamAreaEntity extends MultiItemEntity implements Parcelable {
    public boolean isSelect;
    public String name;
    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is encoded as byte 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.id);
    }

    public MockExamAreaEntity() {
    }

    /**
     * Fields must be read in write order, byte then name then id; reading id before name would
     * silently swap the two strings.
     */
    protected MockExamAreaEntity(Parcel in) {
        this.isSelect = in.readByte() != 0;
        this.name = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<MockExamAreaEntity> CREATOR = new Parcelable.Creator<MockExamAreaEntity>() {
        @Override
        public MockExamAreaEntity createFromParcel(Parcel source) {
            return new MockExamAreaEntity(source);
        }

        @Override
        public MockExamAreaEntity[] newArray(int size) {
            return new MockExamAreaEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MockExamAreaEntity{" +
                "isSelect=" + isSelect +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
