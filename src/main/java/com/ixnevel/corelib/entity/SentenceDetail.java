/*
 * Holds one scored word of a sentence result: the word text and its score. It can be sent between
 * screens through a Parcel. The Parcel constructor reads the fields back in the same order that
 * writeToParcel writes them.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One word of a scored sentence: the word ("char" in the engine's result) and its score.
 */
public class SentenceDetail implements Parcelable {

    /**
     * The JSON key is "char", which is a Java keyword, so the annotation maps it onto the field
     * charX.
     */
    @SerializedName("char")
    private String charX;

    private double score;

    public SentenceDetail() {
    }

    public String getCharX() {
        return charX;
    }

    public void setCharX(String charX) {
        this.charX = charX;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: string first, then double. Swapping
        // either side would make the constructor read the wrong values.
        dest.writeString(this.charX);
        dest.writeDouble(this.score);
    }

    protected SentenceDetail(Parcel in) {
        this.charX = in.readString();
        this.score = in.readDouble();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SentenceDetail> CREATOR = new Creator<SentenceDetail>() {
        @Override
        public SentenceDetail createFromParcel(Parcel source) {
            return new SentenceDetail(source);
        }

        @Override
        public SentenceDetail[] newArray(int size) {
            return new SentenceDetail[size];
        }
    };

    @Override
    public String toString() {
        return "SentenceDetail{char='" + charX + "', score=" + score + '}';
    }
}
