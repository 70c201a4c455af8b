/*
 * Pairs an answer value with its text. TestPaperEntity keeps lists of these for its
 * dictionary-style answer and key-point options, and the two strings are parcelled in a fixed
 * order.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswersEntity implements Parcelable {
    public String answer;
    public String text;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.answer);
        dest.writeString(this.text);
    }

    public AnswersEntity() {
    }

    @Override public String toString() {
        return "AnswersEntity{" +
            "answer='" + answer + '\'' +
            ", text='" + text + '\'' +
            '}';
    }

    /**
     * Reads answer before text, matching writeToParcel. Swapping either side would silently
     * exchange the two values, because a Parcel stores no field names.
     */
    protected AnswersEntity(Parcel in) {
        this.answer = in.readString();
        this.text = in.readString();
    }

    public static final Creator<AnswersEntity> CREATOR = new Creator<AnswersEntity>() {
        @Override public AnswersEntity createFromParcel(Parcel source) {
            return new AnswersEntity(source);
        }

        @Override public AnswersEntity[] newArray(int size) {
            return new AnswersEntity[size];
        }
    };
}
