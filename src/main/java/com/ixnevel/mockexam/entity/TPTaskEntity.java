/*
 * Bundles a task id with its list of answers, an int time and an int completed flag, and
 * implements Parcelable. Its fields parallel the task_id, time and completed form fields of the
 * submit call.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TPTaskEntity implements Parcelable {
    @SerializedName("task_id")
    public String taskId;
    public List<TPAnswersEntity> answers;
    public int time;
    /**
     * This is an int, while startTestTask and MockExamCompletedState use strings, so passing it to
     * the submit call requires converting it to a String.
     */
    public int completed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        // The answers are written in TPAnswersEntity's own layout. A null list reads back as null,
        // not empty.
        dest.writeTypedList(this.answers);
        dest.writeInt(this.time);
        dest.writeInt(this.completed);
    }

    public TPTaskEntity() {
    }

    /**
     * Reads taskId, answers, time, completed in the same order as writeToParcel, and rebuilds
     * answers through TPAnswersEntity.CREATOR.
     */
    protected TPTaskEntity(Parcel in) {
        this.taskId = in.readString();
        this.answers = in.createTypedArrayList(TPAnswersEntity.CREATOR);
        this.time = in.readInt();
        this.completed = in.readInt();
    }

    public static final Parcelable.Creator<TPTaskEntity> CREATOR = new Parcelable.Creator<TPTaskEntity>() {
        @Override
        public TPTaskEntity createFromParcel(Parcel source) {
            return new TPTaskEntity(source);
        }

        @Override
        public TPTaskEntity[] newArray(int size) {
            return new TPTaskEntity[size];
        }
    };

    @Override
    public String toString() {
        return "TPTaskEntity{" +
                "taskId='" + taskId + '\'' +
                ", answers=" + answers +
                ", time=" + time +
                ", completed=" + completed +
                '}';
    }
}
