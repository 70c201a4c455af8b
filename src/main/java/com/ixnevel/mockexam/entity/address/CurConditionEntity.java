/*
 * Carries the currently applied search filter, a list of area strings, and makes it Parcelable so
 * it can travel inside a Parcel, for example nested in ScreeningEntity through writeParcelable.
 */
package com.ixnevel.mockexam.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 当前的搜索条件
 */

public class CurConditionEntity implements Parcelable {

    /**
     * 地区
     */
    public List<String> area;

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by createStringArrayList in the Parcel constructor; a null list is written as
        // a marker and comes back as null.
        dest.writeStringList(this.area);
    }

    public CurConditionEntity() {
    }

    protected CurConditionEntity(Parcel in) {
        this.area = in.createStringArrayList();
    }

    public static final Parcelable.Creator<CurConditionEntity> CREATOR = new Parcelable.Creator<CurConditionEntity>() {
        @Override
        public CurConditionEntity createFromParcel(Parcel source) {
            return new CurConditionEntity(source);
        }

        @Override
        public CurConditionEntity[] newArray(int size) {
            return new CurConditionEntity[size];
        }
    };

    @Override
    public String toString() {
        return "CurConditionEntity{" +
                "area=" + area +
                '}';
    }
}
