/*
 * Holds three strings, m, api and api2, and passes them through a Parcel in that order.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:    url
 */
public class SystemUrlEntity implements Parcelable {

    public String m;
    public String api;
    public String api2;

    public SystemUrlEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes m, api and api2 in this order, and the constructor reads the same sequence. All
        // three are strings, so a mismatch would quietly swap values.
        dest.writeString(this.m);
        dest.writeString(this.api);
        dest.writeString(this.api2);
    }

    protected SystemUrlEntity(Parcel in) {
        this.m = in.readString();
        this.api = in.readString();
        this.api2 = in.readString();
    }

    /**
     * SystemInfoEntity nests this type through writeParcelable, so readParcelable finds this
     * CREATOR from the class name stored ahead of the fields.
     */
    public static final Parcelable.Creator<SystemUrlEntity> CREATOR = new Parcelable.Creator<SystemUrlEntity>() {
        @Override
        public SystemUrlEntity createFromParcel(Parcel source) {
            return new SystemUrlEntity(source);
        }

        @Override
        public SystemUrlEntity[] newArray(int size) {
            return new SystemUrlEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SystemUrlEntity{" +
                "m='" + m + '\'' +
                ", api='" + api + '\'' +
                ", api2='" + api2 + '\'' +
                '}';
    }
}
