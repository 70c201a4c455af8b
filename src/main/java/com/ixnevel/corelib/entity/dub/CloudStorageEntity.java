/*
 * Describes one cloud storage target (token, type, endpoint, bucket, a weight, a retry limit and a
 * file key rule) and passes it between components as a Parcelable. The parcel layout is four
 * strings, then two ints, then one more string. writeToParcel and the Parcel constructor must keep
 * this sequence in step, since reading by position is the only link between them.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云存储权限信息bean
 * {
 * "cloudToken": "avabavbs",
 * "cloudType": "ali",
 * "cloudEndpoint": "https://oss-cn-beijing.aliyuncs.com",
 * "cloudStorageBucket": "peiyin",
 * "cloudWeight": 1,
 * "cloudMaxRetry": 3,
 * "cloudStorageFilekeyRule": null //文件上传存储时所使用的目录规则
 * }
 */
public class CloudStorageEntity implements Parcelable {
    /**
     * token
     */
    public String cloudToken;
    /**
     * 云存储类型
     */
    public String cloudType;
    /**
     * 云存储访问地址
     */
    public String cloudEndpoint;

    public String cloudStorageBucket;

    /**
     * 均衡系数
     */
    public int cloudWeight;

    /**
     * 最大重试次数
     */
    public int cloudMaxRetry;

    /**
     * 文件上传存储时所使用的目录规则
     */
    public String cloudStorageFilekeyRule;

    @Override
    public String toString() {
        return "CloudStorageEntity{"
                + "cloudToken='" + cloudToken + '\''
                + ", cloudType='" + cloudType + '\''
                + ", cloudEndpoint='" + cloudEndpoint + '\''
                + ", cloudStorageBucket='" + cloudStorageBucket + '\''
                + ", cloudWeight=" + cloudWeight
                + ", cloudMaxRetry=" + cloudMaxRetry
                + ", cloudStorageFilekeyRule='" + cloudStorageFilekeyRule + '\''
                + '}';
    }

    public CloudStorageEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cloudToken);
        dest.writeString(this.cloudType);
        dest.writeString(this.cloudEndpoint);
        dest.writeString(this.cloudStorageBucket);
        // The ints sit between the strings. Moving a writeInt past a writeString here without the
        // same change in the constructor would shift every later field and make it be read as the
        // wrong type.
        dest.writeInt(this.cloudWeight);
        dest.writeInt(this.cloudMaxRetry);
        dest.writeString(this.cloudStorageFilekeyRule);
    }

    protected CloudStorageEntity(Parcel in) {
        this.cloudToken = in.readString();
        this.cloudType = in.readString();
        this.cloudEndpoint = in.readString();
        this.cloudStorageBucket = in.readString();
        this.cloudWeight = in.readInt();
        this.cloudMaxRetry = in.readInt();
        // cloudStorageFilekeyRule is null in the sample JSON. readString returns null when a null
        // was written, so that state is kept.
        this.cloudStorageFilekeyRule = in.readString();
    }

    public static final Creator<CloudStorageEntity> CREATOR = new Creator<CloudStorageEntity>() {
        @Override
        public CloudStorageEntity createFromParcel(Parcel source) {
            return new CloudStorageEntity(source);
        }

        @Override
        public CloudStorageEntity[] newArray(int size) {
            return new CloudStorageEntity[size];
        }
    };
}
