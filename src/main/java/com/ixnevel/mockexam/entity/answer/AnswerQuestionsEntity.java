/*
 * Describes one question category row with category, name, score, quantity, total score and
 * completed values; AnswerHomeEntity stores these as a typed list, so this CREATOR is passed to it
 * explicitly rather than found by class name.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description ： 出卷器题目
 */

public class AnswerQuestionsEntity implements Parcelable {
    @SerializedName("category")
    public String category;
    @SerializedName("name")
    public String name;
    /**
     * score and totalScore arrive as strings from JSON, so no arithmetic is done on them here;
     * quantity and completed are ints.
     */
    @SerializedName("score")
    public String score;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("total_score")
    public String totalScore;
    @SerializedName("completed")
    public int completed;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is category, name, score, quantity, totalScore, completed; the Parcel
     * constructor reads the same six fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.name);
        dest.writeString(this.score);
        dest.writeInt(this.quantity);
        dest.writeString(this.totalScore);
        dest.writeInt(this.completed);
    }

    public AnswerQuestionsEntity() {
    }

    protected AnswerQuestionsEntity(Parcel in) {
        this.category = in.readString();
        this.name = in.readString();
        this.score = in.readString();
        this.quantity = in.readInt();
        this.totalScore = in.readString();
        this.completed = in.readInt();
    }

    public static final Parcelable.Creator<AnswerQuestionsEntity> CREATOR = new Parcelable.Creator<AnswerQuestionsEntity>() {
        @Override
        public AnswerQuestionsEntity createFromParcel(Parcel source) {
            return new AnswerQuestionsEntity(source);
        }

        @Override
        public AnswerQuestionsEntity[] newArray(int size) {
            return new AnswerQuestionsEntity[size];
        }
    };

    /**
     * Only category and name are wrapped in quotes; the string fields score and totalScore are
     * printed bare.
     */
    @Override
    public String toString() {
        return "AnswerQuestionsEntity{" +
                "category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", score=" + score +
                ", quantity=" + quantity +
                ", totalScore=" + totalScore +
                ", completed=" + completed +
                '}';
    }
}
