/*
 * Holds two topic strings that are read from the JSON keys 'topic1' and 'topic2' and go through a
 * Parcel in that order.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicListEntity implements Parcelable {
    /**
     * The serialized name is the same as the field name, so the JSON key stays the same even if
     * the Java field is renamed.
     */
    @SerializedName(value = "topic1")
    public String topic1;

    @SerializedName(value = "topic2")
    public String topic2;

    public TopicListEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // topic1 is written before topic2, matching the Parcel constructor. Changing one order
        // without the other swaps the two values.
        dest.writeString(this.topic1);
        dest.writeString(this.topic2);
    }

    protected TopicListEntity(Parcel in) {
        this.topic1 = in.readString();
        this.topic2 = in.readString();
    }

    public static final Parcelable.Creator<TopicListEntity> CREATOR = new Parcelable.Creator<TopicListEntity>() {
        @Override
        public TopicListEntity createFromParcel(Parcel source) {
            return new TopicListEntity(source);
        }

        @Override
        public TopicListEntity[] newArray(int size) {
            return new TopicListEntity[size];
        }
    };

    @Override
    public String toString() {
        return "TopicListEntity{" +
                "topic1='" + topic1 + '\'' +
                ", topic2='" + topic2 + '\'' +
                '}';
    }
}
