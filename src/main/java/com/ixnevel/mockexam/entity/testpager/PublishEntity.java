/*
 * Holds a task id, an is_old int and a remaining-time string. Gson fills them from the annotated
 * snake_case keys, and the object is passed between components as a Parcelable.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublishEntity implements Parcelable {
    @SerializedName("task_id") public String taskId;
    @SerializedName("is_old") public int isOld;
    /**
     * Kept as text rather than a number, so callers must convert it before doing any arithmetic.
     */
    @SerializedName("remaining_time") public String remainingTime;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * taskId, isOld and remainingTime are written in the order the Parcel constructor reads them.
     * isOld goes out as a full int, so any value, not just 0 or 1, survives.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeInt(this.isOld);
        dest.writeString(this.remainingTime);
    }

    public PublishEntity() {
    }

    protected PublishEntity(Parcel in) {
        this.taskId = in.readString();
        this.isOld = in.readInt();
        this.remainingTime = in.readString();
    }

    public static final Parcelable.Creator<PublishEntity> CREATOR = new Parcelable.Creator<PublishEntity>() {
        @Override public PublishEntity createFromParcel(Parcel source) {
            return new PublishEntity(source);
        }

        @Override public PublishEntity[] newArray(int size) {
            return new PublishEntity[size];
        }
    };

    @Override public String toString() {
        return "PublishEntity{" +
            "taskId='" + taskId + '\'' +
            ", isOld=" + isOld +
            ", remainingTime='" + remainingTime + '\'' +
            '}';
    }
}
