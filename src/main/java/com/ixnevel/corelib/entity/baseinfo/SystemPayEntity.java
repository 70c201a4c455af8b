/*
 * Holds one string, pay_able, which toString prints and the Parcel methods write and read as the
 * only field.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:  pay
 */
public class SystemPayEntity implements Parcelable {

    public String pay_able;

    @Override
    public String toString() {
        return "SystemPayEntity{" +
                "pay_able='" + pay_able + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With one field there is no order to keep yet, but a new field must be added in both this
        // method and the Parcel constructor.
        dest.writeString(this.pay_able);
    }

    public SystemPayEntity() {
    }

    protected SystemPayEntity(Parcel in) {
        this.pay_able = in.readString();
    }

    /**
     * Android finds this CREATOR by name, and it calls the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SystemPayEntity> CREATOR = new Parcelable.Creator<SystemPayEntity>() {
        @Override
        public SystemPayEntity createFromParcel(Parcel source) {
            return new SystemPayEntity(source);
        }

        @Override
        public SystemPayEntity[] newArray(int size) {
            return new SystemPayEntity[size];
        }
    };
}
