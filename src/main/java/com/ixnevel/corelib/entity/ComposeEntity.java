/*
 * Holds a path with a start offset and an end offset, and implements Parcelable so the object can
 * be written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle
 * the three fields in the same order.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ComposeEntity implements Parcelable {
    public String path;
    /*begin*/
    public double startOffset;
    /*end*/
    public double endOffset;

    public ComposeEntity() {
    }

    @Override
    public String toString() {
        return "ComposeEntity{" +
                "path='" + path + '\'' +
                ", left='16843181'" +
                ", right='16843183'" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is path, start, end, and the Parcel constructor reads in exactly this
        // order. A new field has to go at the same position in both places.
        dest.writeString(this.path);
        dest.writeDouble(this.startOffset);
        dest.writeDouble(this.endOffset);
    }

    protected ComposeEntity(Parcel in) {
        this.path = in.readString();
        this.startOffset = in.readDouble();
        this.endOffset = in.readDouble();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding the object, and createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<ComposeEntity> CREATOR = new Parcelable.Creator<ComposeEntity>() {
        @Override
        public ComposeEntity createFromParcel(Parcel source) {
            return new ComposeEntity(source);
        }

        @Override
        public ComposeEntity[] newArray(int size) {
            return new ComposeEntity[size];
        }
    };
}
