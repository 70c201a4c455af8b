/*
 * Holds one answer: a result string paired with the problem_id key. It implements Parcelable so
 * TPTaskEntity can carry a list of them.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TPAnswersEntity implements Parcelable {
    /**
     * Both fields start empty rather than null, so a JSON response that leaves out a key still
     * gives a non-null value.
     */
    public String result = "";
    @SerializedName("problem_id")
    public String problemId = "";

    public TPAnswersEntity() {
    }

    protected TPAnswersEntity(Parcel in) {
        result = in.readString();
        problemId = in.readString();
    }

    public static final Creator<TPAnswersEntity> CREATOR = new Creator<TPAnswersEntity>() {
        @Override
        public TPAnswersEntity createFromParcel(Parcel in) {
            return new TPAnswersEntity(in);
        }

        @Override
        public TPAnswersEntity[] newArray(int size) {
            return new TPAnswersEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order result then problemId must match the Parcel constructor, which reads the two
        // strings back by position.
        parcel.writeString(result);
        parcel.writeString(problemId);
    }

    @Override
    public String toString() {
        return "TPAnswersEntity{" +
                "result='" + result + '\'' +
                ", problemId='" + problemId + '\'' +
                '}';
    }
}
