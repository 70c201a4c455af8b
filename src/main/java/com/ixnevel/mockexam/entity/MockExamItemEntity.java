/*
 * Describes one paper in a list: id, name, tag and completion string plus free and VIP flags. It
 * implements Parcelable so the lists in MockExamHomeEntity and MockExamItemPagerEntity can be
 * parceled.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 试卷实体
 */
public class MockExamItemEntity implements Parcelable {
    public String id;
    public String aname;
    public String tag;
    public String completed;
    /**
     * Gson creates the object through the no-arg constructor, so free stays 1 when the JSON omits
     * the key.
     */
    public int free = 1;
    /**
     * Bound to the is_vip key. If that key is absent, it stays 0 for the same reason free keeps
     * its default.
     */
    @SerializedName("is_vip")
    public int isVip = 0;

    public MockExamItemEntity() {
    }

    protected MockExamItemEntity(Parcel in) {
        this.id = in.readString();
        this.aname = in.readString();
        this.tag = in.readString();
        this.completed = in.readString();
        this.free = in.readInt();
        this.isVip = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six values are written in the exact order the Parcel constructor reads them. A new field
        // must be added at the same position in both places.
        dest.writeString(this.id);
        dest.writeString(this.aname);
        dest.writeString(this.tag);
        dest.writeString(this.completed);
        dest.writeInt(this.free);
        dest.writeInt(this.isVip);
    }

    public static final Creator<MockExamItemEntity> CREATOR = new Creator<MockExamItemEntity>() {
        @Override
        public MockExamItemEntity createFromParcel(Parcel source) {
            return new MockExamItemEntity(source);
        }

        @Override
        public MockExamItemEntity[] newArray(int size) {
            return new MockExamItemEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MockExamItemEntity{" +
                "id='" + id + '\'' +
                ", aname='" + aname + '\'' +
                ", tag='" + tag + '\'' +
                ", completed='" + completed + '\'' +
                ", free=" + free +
                ", isVip=" + isVip +
                '}';
    }
}
