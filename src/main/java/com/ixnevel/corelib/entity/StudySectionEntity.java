/*
 * Holds two lists of StudySectionItemEntity, periods and types, and moves both through a Parcel as
 * typed lists in that order.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * description:   学段
 */
public class StudySectionEntity implements Parcelable {


    public List<StudySectionItemEntity> periods;
    public List<StudySectionItemEntity> types;


    public StudySectionEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a length first (-1 for a null list) and then each item through its
        // own writeToParcel. The reads must use StudySectionItemEntity.CREATOR in the same order.
        dest.writeTypedList(this.periods);
        dest.writeTypedList(this.types);
    }

    protected StudySectionEntity(Parcel in) {
        // Returns null for a list that was null when written, so a caller may get null rather than
        // an empty list.
        this.periods = in.createTypedArrayList(StudySectionItemEntity.CREATOR);
        this.types = in.createTypedArrayList(StudySectionItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<StudySectionEntity> CREATOR = new Parcelable.Creator<StudySectionEntity>() {
        @Override
        public StudySectionEntity createFromParcel(Parcel source) {
            return new StudySectionEntity(source);
        }

        @Override
        public StudySectionEntity[] newArray(int size) {
            return new StudySectionEntity[size];
        }
    };

    @Override
    public String toString() {
        return "StudySectionEntity{" +
                "periods=" + periods +
                ", types=" + types +
                '}';
    }
}
