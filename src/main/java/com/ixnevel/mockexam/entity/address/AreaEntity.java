/*
 * A province of the area filter that can travel in an Intent or Bundle. writeToParcel writes id,
 * name and the city list, and the Parcel constructor reads them back in the same order, so the two
 * must be changed together.
 */
package com.ixnevel.mockexam.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A province of the mock-exam area filter with its cities.
 */
public class AreaEntity implements Parcelable {

    public String id;
    public String name;
    public List<MockExamAreaEntity> citys;

    public AreaEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.citys);
    }

    protected AreaEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // The cities are rebuilt through MockExamAreaEntity's CREATOR; a list written as null
        // comes back null.
        this.citys = in.createTypedArrayList(MockExamAreaEntity.CREATOR);
    }

    public static final Creator<AreaEntity> CREATOR = new Creator<AreaEntity>() {
        @Override
        public AreaEntity createFromParcel(Parcel source) {
            return new AreaEntity(source);
        }

        @Override
        public AreaEntity[] newArray(int size) {
            return new AreaEntity[size];
        }
    };
}
