/*
 * Carries the assumed-role part of a cloud storage token response as two strings, and is nested
 * inside CloudStorageTokenEntity through writeParcelable. It writes assumedRoleId before arn, and
 * the Parcel constructor reads them in that same order.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云存储权限信息bean
 *{
 *   "assumedRoleId": "YOUR_ROLE_ID:dub-read",
 *    "arn": "acs:sts::YOUR_ACCOUNT_ID:assumed-role/dub/dub-read"
 * }
 */
public class AssumedRoleUserEntity implements Parcelable {

    public String assumedRoleId;
    public String arn;

    @Override
    public String toString() {
        return "AssumedRoleUserEntity{"
                + "assumedRoleId='" + assumedRoleId + '\''
                + ", arn='" + arn + '\''
                + '}';
    }

    public AssumedRoleUserEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null. writeString records the null and readString returns null
        // again, so unset fields survive the round trip.
        dest.writeString(this.assumedRoleId);
        dest.writeString(this.arn);
    }

    protected AssumedRoleUserEntity(Parcel in) {
        this.assumedRoleId = in.readString();
        this.arn = in.readString();
    }

    public static final Creator<AssumedRoleUserEntity> CREATOR
            = new Creator<AssumedRoleUserEntity>() {
        @Override
        public AssumedRoleUserEntity createFromParcel(Parcel source) {
            return new AssumedRoleUserEntity(source);
        }

        @Override
        public AssumedRoleUserEntity[] newArray(int size) {
            return new AssumedRoleUserEntity[size];
        }
    };
}
