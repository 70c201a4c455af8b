/*
 * Bundles a paper header, a list of question categories and an is_vip integer into one Parcelable.
 * The paper is parcelled with its class name through writeParcelable, while the category list uses
 * writeTypedList, so reading needs a class loader for the first and AnswerQuestionsEntity.CREATOR
 * for the second.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description ： 出卷器首页
 */

public class AnswerHomeEntity implements Parcelable {


    public AnswerPaperEntity paper;
    public List<AnswerQuestionsEntity> category;
    @SerializedName("is_vip")
    public int isVip;


    public AnswerHomeEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.paper, flags);
        dest.writeTypedList(this.category);
        // isVip is written last, after the list, and must be read last as well.
        dest.writeInt(this.isVip);
    }

    protected AnswerHomeEntity(Parcel in) {
        this.paper = in.readParcelable(AnswerPaperEntity.class.getClassLoader());
        this.category = in.createTypedArrayList(AnswerQuestionsEntity.CREATOR);
        this.isVip = in.readInt();
    }

    public static final Parcelable.Creator<AnswerHomeEntity> CREATOR = new Parcelable.Creator<AnswerHomeEntity>() {
        @Override
        public AnswerHomeEntity createFromParcel(Parcel source) {
            return new AnswerHomeEntity(source);
        }

        @Override
        public AnswerHomeEntity[] newArray(int size) {
            return new AnswerHomeEntity[size];
        }
    };

    @Override
    public String toString() {
        return "AnswerHomeEntity{" +
                "paper=" + paper +
                ", category=" + category +
                ", isVip=" + isVip +
                '}';
    }
}
