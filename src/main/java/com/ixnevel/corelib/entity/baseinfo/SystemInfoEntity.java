/*
 * Bundles the system configuration: the image, text, color, url, pay and apps sections, each its
 * own Parcelable, plus an app_id string. Each section is nested through writeParcelable, so the
 * whole tree goes through a Parcel as one object and is rebuilt section by section in the same
 * order.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:   baseinfo
 */
public class SystemInfoEntity implements Parcelable {

    /**
     * Any section may be null; writeParcelable then writes a null marker and readParcelable
     * returns null.
     */
    public SystemImageEntity image;
    public SystemTextEntity text;
    public SystemColorEntity color;
    public SystemUrlEntity url;
    public SystemPayEntity pay;
    public SystemAppsEntity apps;
    @SerializedName(value = "app_id")
    public String appId;

    public SystemInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name before the contents, which is why each read passes
        // a class loader that can find that class's CREATOR.
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.text, flags);
        dest.writeParcelable(this.color, flags);
        dest.writeParcelable(this.url, flags);
        dest.writeParcelable(this.pay, flags);
        dest.writeParcelable(this.apps, flags);
        dest.writeString(this.appId);
    }

    /**
     * Each read names the class whose loader resolves the stored class name, and the order of
     * sections here must match the write order.
     */
    protected SystemInfoEntity(Parcel in) {
        this.image = in.readParcelable(SystemImageEntity.class.getClassLoader());
        this.text = in.readParcelable(SystemTextEntity.class.getClassLoader());
        this.color = in.readParcelable(SystemColorEntity.class.getClassLoader());
        this.url = in.readParcelable(SystemUrlEntity.class.getClassLoader());
        this.pay = in.readParcelable(SystemPayEntity.class.getClassLoader());
        this.apps = in.readParcelable(SystemAppsEntity.class.getClassLoader());
        this.appId = in.readString();
    }

    public static final Parcelable.Creator<SystemInfoEntity> CREATOR = new Parcelable.Creator<SystemInfoEntity>() {
        @Override
        public SystemInfoEntity createFromParcel(Parcel source) {
            return new SystemInfoEntity(source);
        }

        @Override
        public SystemInfoEntity[] newArray(int size) {
            return new SystemInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SystemInfoEntity{" +
                "image=" + image +
                ", text=" + text +
                ", color=" + color +
                ", url=" + url +
                ", pay=" + pay +
                ", apps=" + apps +
                ", appId='" + appId + '\'' +
                '}';
    }
}
