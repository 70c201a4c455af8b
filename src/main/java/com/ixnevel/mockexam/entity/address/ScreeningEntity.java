/*
 * Top-level search-condition payload: Gson fills it from the keys cur_condition, has_unfinished
 * and dic_condition, and Parcelable lets the whole tree, including the nested CurConditionEntity
 * and DicConditionEntity, be written and rebuilt in one pass.
 */
package com.ixnevel.mockexam.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 全站的搜索条件
 */

public class ScreeningEntity implements Parcelable {

    /**
     * 当前条件
     */
    @SerializedName("cur_condition")
    public CurConditionEntity curCondition;

    /**
     * 是否有未完成作业
     */
    @SerializedName("has_unfinished")
    public int hasUnfinished;

    /**
     * 可选条件
     */
    @SerializedName("dic_condition")
    public DicConditionEntity dicCondition;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order in the Parcel is curCondition, dicCondition, hasUnfinished, which differs from
        // declaration order; the Parcel constructor must follow this order, not the field layout.
        dest.writeParcelable(this.curCondition, flags);
        dest.writeParcelable(this.dicCondition, flags);
        dest.writeInt(this.hasUnfinished);
    }

    public ScreeningEntity() {
    }

    protected ScreeningEntity(Parcel in) {
        // readParcelable reads the class name that writeParcelable stored and resolves it with
        // this class loader; a child written as null comes back null.
        this.curCondition = in.readParcelable(CurConditionEntity.class.getClassLoader());
        this.dicCondition = in.readParcelable(DicConditionEntity.class.getClassLoader());
        this.hasUnfinished = in.readInt();
    }

    public static final Parcelable.Creator<ScreeningEntity> CREATOR = new Parcelable.Creator<ScreeningEntity>() {
        @Override
        public ScreeningEntity createFromParcel(Parcel source) {
            return new ScreeningEntity(source);
        }

        @Override
        public ScreeningEntity[] newArray(int size) {
            return new ScreeningEntity[size];
        }
    };

    @Override
    public String toString() {
        return "ScreeningEntity{" +
                "curCondition=" + curCondition +
                ", dicCondition=" + dicCondition +
                ", hasUnfinished=" + hasUnfinished +
                '}';
    }

}
