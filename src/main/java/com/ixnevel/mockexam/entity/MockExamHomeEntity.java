/*
 * Carries a list of paper items and a total count kept as a string, and implements Parcelable so
 * the pair can be passed between Android components.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 试卷数据实体
 */
public class MockExamHomeEntity implements Parcelable {
    public List<MockExamItemEntity> paper;
    public String total;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads paper first and total second, so this order has to stay the
        // same. A null list written here reads back as null, not as an empty list.
        dest.writeTypedList(this.paper);
        dest.writeString(this.total);
    }

    public MockExamHomeEntity() {
    }

    protected MockExamHomeEntity(Parcel in) {
        // Each item is rebuilt through MockExamItemEntity.CREATOR, so any change to that class's
        // parcel layout applies here too.
        this.paper = in.createTypedArrayList(MockExamItemEntity.CREATOR);
        this.total = in.readString();
    }

    public static final Creator<MockExamHomeEntity> CREATOR = new Creator<MockExamHomeEntity>() {
        @Override
        public MockExamHomeEntity createFromParcel(Parcel source) {
            return new MockExamHomeEntity(source);
        }

        @Override
        public MockExamHomeEntity[] newArray(int size) {
            return new MockExamHomeEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MockExamHomeEntity{" +
                "paper=" + paper +
                ", total='" + total + '\'' +
                '}';
    }
}
