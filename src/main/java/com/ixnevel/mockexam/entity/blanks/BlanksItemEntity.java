/*
 * Holds one entry's id and content text and parcels the two strings; it is the element type that
 * BlanksEntity writes with writeTypedList.
 */
package com.ixnevel.mockexam.entity.blanks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description ： 选择实体类；保存item信息
 */

public class BlanksItemEntity implements Parcelable {
    public String itemId;
    /**
     * 内容
     */
    public String content;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // itemId must come before content both here and in the constructor; since both are
        // strings, a swapped order would not fail but would silently exchange the values.
        dest.writeString(this.itemId);
        dest.writeString(this.content);
    }

    public BlanksItemEntity() {
    }

    protected BlanksItemEntity(Parcel in) {
        this.itemId = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<BlanksItemEntity> CREATOR = new Parcelable.Creator<BlanksItemEntity>() {
        @Override
        public BlanksItemEntity createFromParcel(Parcel source) {
            return new BlanksItemEntity(source);
        }

        @Override
        public BlanksItemEntity[] newArray(int size) {
            return new BlanksItemEntity[size];
        }
    };

    /**
     * Both fields are quoted, so a null value prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "BlanksItemEntity{" +
                "itemId='" + itemId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
