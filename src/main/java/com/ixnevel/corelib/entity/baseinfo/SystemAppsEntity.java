/*
 * Holds an app name and an icon string read from the keys app_name and app_icon, and copies both
 * through a Parcel.
 */
package com.ixnevel.corelib.entity.baseinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:  apps
 */
public class SystemAppsEntity implements Parcelable {

    /**
     * These annotations connect the snake_case keys to the camelCase fields; without them, Gson's
     * default naming would look for appName and appIcon.
     */
    @SerializedName(value = "app_name")
    public String appName;
    @SerializedName(value = "app_icon")
    public String appIcon;

    @Override
    public String toString() {
        return "SystemAppsEntity{" +
                "appName='" + appName + '\'' +
                ", appIcon='" + appIcon + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the icon, and the Parcel constructor reads them back in that
        // order.
        dest.writeString(this.appName);
        dest.writeString(this.appIcon);
    }

    public SystemAppsEntity() {
    }

    protected SystemAppsEntity(Parcel in) {
        this.appName = in.readString();
        this.appIcon = in.readString();
    }

    public static final Parcelable.Creator<SystemAppsEntity> CREATOR = new Parcelable.Creator<SystemAppsEntity>() {
        @Override
        public SystemAppsEntity createFromParcel(Parcel source) {
            return new SystemAppsEntity(source);
        }

        @Override
        public SystemAppsEntity[] newArray(int size) {
            return new SystemAppsEntity[size];
        }
    };
}
