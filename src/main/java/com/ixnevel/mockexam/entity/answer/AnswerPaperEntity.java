/*
 * Holds nine fields of a paper header, each bound to a JSON key by SerializedName, and copies all
 * nine into and out of a Parcel in one fixed order.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description ： 出卷器头布局数据
 */

public class AnswerPaperEntity implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("aname")
    public String aname;
    /**
     * Kept as a String, unlike totalScore which is a double; toString prints it without quotes.
     */
    @SerializedName("my_score")
    public String myScore;
    @SerializedName("total_time")
    public long totalTime;
    @SerializedName("total_score")
    public double totalScore;
    @SerializedName("category")
    public int category;
    @SerializedName("now_time")
    public String nowTime;
    @SerializedName("total_question")
    public int totalQuestion;
    @SerializedName("vip_need")
    public int vipNeed;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is string, string, string, long, double, int, string, int, int; a Parcel stores
     * no field tags, so the constructor below must repeat exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.aname);
        dest.writeString(this.myScore);
        dest.writeLong(this.totalTime);
        dest.writeDouble(this.totalScore);
        dest.writeInt(this.category);
        dest.writeString(this.nowTime);
        dest.writeInt(this.totalQuestion);
        dest.writeInt(this.vipNeed);
    }

    public AnswerPaperEntity() {
    }

    /**
     * Mirrors writeToParcel step by step; reading the double before the long, for example, would
     * load the bits of totalTime into totalScore and the bits of totalScore into totalTime.
     */
    protected AnswerPaperEntity(Parcel in) {
        this.id = in.readString();
        this.aname = in.readString();
        this.myScore = in.readString();
        this.totalTime = in.readLong();
        this.totalScore = in.readDouble();
        this.category = in.readInt();
        this.nowTime = in.readString();
        this.totalQuestion = in.readInt();
        this.vipNeed = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances, for example when
     * AnswerHomeEntity calls readParcelable for its paper.
     */
    public static final Parcelable.Creator<AnswerPaperEntity> CREATOR = new Parcelable.Creator<AnswerPaperEntity>() {
        @Override
        public AnswerPaperEntity createFromParcel(Parcel source) {
            return new AnswerPaperEntity(source);
        }

        @Override
        public AnswerPaperEntity[] newArray(int size) {
            return new AnswerPaperEntity[size];
        }
    };

    @Override
    public String toString() {
        return "AnswerPaperEntity{" +
                "id='" + id + '\'' +
                ", aname='" + aname + '\'' +
                ", myScore=" + myScore +
                ", totalTime=" + totalTime +
                ", totalScore=" + totalScore +
                ", category=" + category +
                ", nowTime='" + nowTime + '\'' +
                ", totalQuestion=" + totalQuestion +
                ", vipNeed=" + vipNeed +
                '}';
    }
}
