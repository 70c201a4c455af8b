/*
 * Holds three string values, b, bh and top_bg, and passes them through a Parcel in that fixed
 * order.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:   color
 */
public class SystemColorEntity implements Parcelable {

    /**
     * None of the fields has an annotation, so each JSON key must match the field name exactly,
     * including the underscore in top_bg.
     */
    public String b;
    public String bh;
    public String top_bg;

    public SystemColorEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order b, bh, top_bg must match the constructor's reads. All three are strings, so a
        // swapped order would not fail but would quietly exchange the values.
        dest.writeString(this.b);
        dest.writeString(this.bh);
        dest.writeString(this.top_bg);
    }

    protected SystemColorEntity(Parcel in) {
        this.b = in.readString();
        this.bh = in.readString();
        this.top_bg = in.readString();
    }

    public static final Parcelable.Creator<SystemColorEntity> CREATOR = new Parcelable.Creator<SystemColorEntity>() {
        @Override
        public SystemColorEntity createFromParcel(Parcel source) {
            return new SystemColorEntity(source);
        }

        @Override
        public SystemColorEntity[] newArray(int size) {
            return new SystemColorEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SystemColorEntity{" +
                "b='" + b + '\'' +
                ", bh='" + bh + '\'' +
                ", top_bg='" + top_bg + '\'' +
                '}';
    }

}
