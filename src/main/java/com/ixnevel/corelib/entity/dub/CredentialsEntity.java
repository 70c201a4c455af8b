/*
 * Holds the four temporary credential strings from a token response (key secret, key id,
 * expiration and security token) and is embedded in CloudStorageTokenEntity's parcel. Its parcel
 * layout is those four strings in declaration order, and the Parcel constructor reads them back in
 * the same order.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云存储权限信息bean
 *{
 *   "accessKeySecret": "YOUR_ACCESS_KEY_SECRET",
 *   "accessKeyId": "YOUR_ACCESS_KEY_ID",
 *   "expiration": "YOUR_EXPIRATION",
 *   "securityToken": "YOUR_SECURITY_TOKEN"
 * }
 */
public class CredentialsEntity implements Parcelable {
    public String accessKeySecret;
    public String accessKeyId;
    /**
     * Expiration is kept as a string, exactly as received, and is not parsed here.
     */
    public String expiration;
    public String securityToken;

    @Override
    public String toString() {
        return "CredentialsEntity{"
                + "accessKeySecret='" + accessKeySecret + '\''
                + ", accessKeyId='" + accessKeyId + '\''
                + ", expiration='" + expiration + '\''
                + ", securityToken='" + securityToken + '\''
                + '}';
    }

    public CredentialsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence matched with the Parcel constructor. All four values are strings, so
        // a mismatch would silently swap values such as the key id and the secret instead of
        // failing.
        dest.writeString(this.accessKeySecret);
        dest.writeString(this.accessKeyId);
        dest.writeString(this.expiration);
        dest.writeString(this.securityToken);
    }

    protected CredentialsEntity(Parcel in) {
        this.accessKeySecret = in.readString();
        this.accessKeyId = in.readString();
        this.expiration = in.readString();
        this.securityToken = in.readString();
    }

    public static final Creator<CredentialsEntity> CREATOR = new Creator<CredentialsEntity>() {
        @Override
        public CredentialsEntity createFromParcel(Parcel source) {
            return new CredentialsEntity(source);
        }

        @Override
        public CredentialsEntity[] newArray(int size) {
            return new CredentialsEntity[size];
        }
    };
}
