/*
 * Holds one result page from the paper filter request: the paper items, a has_unfinished flag and
 * a VIP flag. It implements Parcelable.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 试卷实体
 */
public class MockExamItemPagerEntity implements Parcelable {
    public List<MockExamItemEntity> paper;
    /**
     * Kept as an int, while completion elsewhere is a string. A missing key leaves it 0.
     */
    public int has_unfinished;
    /**
     * Gson keeps the default set here when is_vip is absent from the response, because it builds
     * the object through the no-arg constructor.
     */
    @SerializedName("is_vip")
    public int isVip = 0;

    public MockExamItemPagerEntity() {
    }

    protected MockExamItemPagerEntity(Parcel in) {
        this.paper = in.createTypedArrayList(MockExamItemEntity.CREATOR);
        this.has_unfinished = in.readInt();
        this.isVip = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order paper, has_unfinished, isVip must match the Parcel constructor. The nested
        // items are written in MockExamItemEntity's own parcel layout.
        dest.writeTypedList(this.paper);
        dest.writeInt(this.has_unfinished);
        dest.writeInt(this.isVip);
    }

    public static final Creator<MockExamItemPagerEntity> CREATOR = new Creator<MockExamItemPagerEntity>() {
        @Override
        public MockExamItemPagerEntity createFromParcel(Parcel source) {
            return new MockExamItemPagerEntity(source);
        }

        @Override
        public MockExamItemPagerEntity[] newArray(int size) {
            return new MockExamItemPagerEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MockExamItemPagerEntity{" +
                "paper=" + paper +
                ", has_unfinished=" + has_unfinished +
                ", isVip=" + isVip +
                '}';
    }
}
