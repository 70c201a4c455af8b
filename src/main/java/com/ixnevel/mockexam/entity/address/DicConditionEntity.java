/*
 * Holds the selectable filter options as a list of AreaEntity and parcels that list, so
 * ScreeningEntity can embed it next to the current condition.
 */
package com.ixnevel.mockexam.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 可选条件
 */

public class DicConditionEntity extends MultiItemEntity implements Parcelable {
    /**
     * 可选地区
     */
    public List<AreaEntity> area;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores each AreaEntity through its own writeToParcel without a class
        // name, so the reader must name AreaEntity.CREATOR explicitly, as the Parcel constructor
        // does.
        dest.writeTypedList(this.area);
    }

    public DicConditionEntity() {
    }

    /**
     * Reads the single list field in the same order it was written above.
     */
    protected DicConditionEntity(Parcel in) {
        this.area = in.createTypedArrayList(AreaEntity.CREATOR);
    }

    public static final Parcelable.Creator<DicConditionEntity> CREATOR = new Parcelable.Creator<DicConditionEntity>() {
        @Override
        public DicConditionEntity createFromParcel(Parcel source) {
            return new DicConditionEntity(source);
        }

        @Override
        public DicConditionEntity[] newArray(int size) {
            return new DicConditionEntity[size];
        }
    };

    @Override
    public String toString() {
        return "DicConditionEntity{" +
                "area=" + area +
                '}';
    }
}
