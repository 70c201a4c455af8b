/*
 * Wraps a single result string, with an empty constructor and a Parcel round trip of that one
 * field.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description:    修改用户头像
 */
public class UpdateUserAvatarEntity implements Parcelable {
    public String result;

    public UpdateUserAvatarEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null result is written as a null string, and readString gives null back in the
        // constructor.
        dest.writeString(this.result);
    }

    protected UpdateUserAvatarEntity(Parcel in) {
        this.result = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<UpdateUserAvatarEntity> CREATOR = new Parcelable.Creator<UpdateUserAvatarEntity>() {
        @Override
        public UpdateUserAvatarEntity createFromParcel(Parcel source) {
            return new UpdateUserAvatarEntity(source);
        }

        @Override
        public UpdateUserAvatarEntity[] newArray(int size) {
            return new UpdateUserAvatarEntity[size];
        }
    };

    @Override
    public String toString() {
        return "UpdateUserAvatarEntity{" +
                "result='" + result + '\'' +
                '}';
    }
}
