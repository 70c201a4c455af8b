/*
 * Groups a token response: a request id plus two nested Parcelables, the assumed-role user and the
 * credentials. writeToParcel writes the string and then each nested object with writeParcelable,
 * and the Parcel constructor reads the same sequence. The nested types' own layouts are therefore
 * embedded inside this one.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云存储权限信息bean
 * {
 * "requestId": "YOUR_REQUEST_ID",
 * "assumedRoleUser": {
 * "assumedRoleId": "YOUR_ROLE_ID:dub-read",
 * "arn": "acs:sts::YOUR_ACCOUNT_ID:assumed-role/dub/dub-read"
 * },
 * "credentials": {
 * "accessKeySecret": "YOUR_ACCESS_KEY_SECRET",
 * "accessKeyId": "YOUR_ACCESS_KEY_ID",
 * "expiration": "YOUR_EXPIRATION",
 * "securityToken": "YOUR_SECURITY_TOKEN"
 * }
 * }
 */
public class CloudStorageTokenEntity implements Parcelable {
    public String requestId;

    public AssumedRoleUserEntity assumedRoleUser;
    public CredentialsEntity credentials;

    @Override
    public String toString() {
        return "CloudStorageTokenEntity{"
                + "requestId='" + requestId + '\''
                + ", assumedRoleUser=" + assumedRoleUser
                + ", credentials=" + credentials
                + '}';
    }

    public CloudStorageTokenEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        // writeParcelable stores the nested object's class name before its fields so the reader
        // can rebuild the right type. A null nested object is written as a null marker and read
        // back as null.
        dest.writeParcelable(this.assumedRoleUser, flags);
        dest.writeParcelable(this.credentials, flags);
    }

    protected CloudStorageTokenEntity(Parcel in) {
        this.requestId = in.readString();
        // The nested type's class loader is passed so Android can resolve the class name that
        // writeParcelable stored.
        this.assumedRoleUser = in.readParcelable(AssumedRoleUserEntity.class.getClassLoader());
        this.credentials = in.readParcelable(CredentialsEntity.class.getClassLoader());
    }

    public static final Creator<CloudStorageTokenEntity> CREATOR
            = new Creator<CloudStorageTokenEntity>() {
        @Override
        public CloudStorageTokenEntity createFromParcel(Parcel source) {
            return new CloudStorageTokenEntity(source);
        }

        @Override
        public CloudStorageTokenEntity[] newArray(int size) {
            return new CloudStorageTokenEntity[size];
        }
    };
}
