/*
 * Groups an icon URL string with a list of BlanksItemEntity entries and parcels them, the string
 * first and the typed list second.
 */
package com.ixnevel.mockexam.entity.blanks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * description ： 选择实体类
 */

public class BlanksEntity implements Parcelable {

    public String iconUrl;

    public List<BlanksItemEntity> blanksItems;

    /**
     * Returns 0 because nothing here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iconUrl);
        // Typed lists omit per-item class names, so the reader supplies BlanksItemEntity.CREATOR;
        // a null list is written as a marker and comes back null.
        dest.writeTypedList(this.blanksItems);
    }

    public BlanksEntity() {
    }

    protected BlanksEntity(Parcel in) {
        this.iconUrl = in.readString();
        this.blanksItems = in.createTypedArrayList(BlanksItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<BlanksEntity> CREATOR = new Parcelable.Creator<BlanksEntity>() {
        @Override
        public BlanksEntity createFromParcel(Parcel source) {
            return new BlanksEntity(source);
        }

        @Override
        public BlanksEntity[] newArray(int size) {
            return new BlanksEntity[size];
        }
    };

    @Override
    public String toString() {
        return "BlanksEntity{" +
                "iconUrl='" + iconUrl + '\'' +
                ", blanksItems=" + blanksItems +
                '}';
    }
}
