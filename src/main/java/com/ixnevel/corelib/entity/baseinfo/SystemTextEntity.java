/*
 * Holds one string, company_info, and moves it through a Parcel as its only field.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:    text
 */
public class SystemTextEntity implements Parcelable {

    public String company_info;

    public SystemTextEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString in the constructor gives back the same value, including null.
        dest.writeString(this.company_info);
    }

    protected SystemTextEntity(Parcel in) {
        this.company_info = in.readString();
    }

    /**
     * SystemInfoEntity reaches this CREATOR through readParcelable, using the class loader it
     * passes for this class.
     */
    public static final Parcelable.Creator<SystemTextEntity> CREATOR = new Parcelable.Creator<SystemTextEntity>() {
        @Override
        public SystemTextEntity createFromParcel(Parcel source) {
            return new SystemTextEntity(source);
        }

        @Override
        public SystemTextEntity[] newArray(int size) {
            return new SystemTextEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SystemTextEntity{" +
                "company_info='" + company_info + '\'' +
                '}';
    }

}
