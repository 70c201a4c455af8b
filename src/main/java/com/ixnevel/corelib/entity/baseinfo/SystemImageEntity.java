/*
 * Holds three image-related strings, logo_about, logo_login and app_start, and passes them through
 * a Parcel in that order.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:   image
 */
public class SystemImageEntity implements Parcelable {

    /**
     * The field names are the snake_case keys themselves, so no SerializedName is needed, but
     * renaming a field changes the key it reads.
     */
    public String logo_about;
    public String logo_login;
    public String app_start;

    public SystemImageEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order. Every field is a string, so a mismatch with the reads would
        // swap values without any error.
        dest.writeString(this.logo_about);
        dest.writeString(this.logo_login);
        dest.writeString(this.app_start);
    }

    /**
     * A field written as null comes back as null through readString.
     */
    protected SystemImageEntity(Parcel in) {
        this.logo_about = in.readString();
        this.logo_login = in.readString();
        this.app_start = in.readString();
    }

    public static final Parcelable.Creator<SystemImageEntity> CREATOR = new Parcelable.Creator<SystemImageEntity>() {
        @Override
        public SystemImageEntity createFromParcel(Parcel source) {
            return new SystemImageEntity(source);
        }

        @Override
        public SystemImageEntity[] newArray(int size) {
            return new SystemImageEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SystemImageEntity{" +
                "logo_about='" + logo_about + '\'' +
                ", logo_login='" + logo_login + '\'' +
                ", app_start='" + app_start + '\'' +
                '}';
    }
}
