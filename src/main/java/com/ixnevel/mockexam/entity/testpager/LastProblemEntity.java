/*
 * Records where a test stopped, using three string ids (per the field notes: the record, the big
 * question and the sub-question). The object is parcelled so that StartTestPagerEntity can carry
 * it inside its own parcel.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description : 最后一题
 */
public class LastProblemEntity implements Parcelable {
    /** 断点结束时id */
    public String id;

    /** 断点结束大题id */
    public String supid;

    /** 断点结束小题id */
    public String endid;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.supid);
        dest.writeString(this.endid);
    }

    public LastProblemEntity() {
    }

    /**
     * Reads id, supid and endid in the order writeToParcel wrote them. All three are strings, so a
     * null written for any of them comes back as null.
     */
    protected LastProblemEntity(Parcel in) {
        this.id = in.readString();
        this.supid = in.readString();
        this.endid = in.readString();
    }

    @Override public String toString() {
        return "LastProblemEntity{" +
            "id='" + id + '\'' +
            ", supid='" + supid + '\'' +
            ", endid='" + endid + '\'' +
            '}';
    }

    public static final Parcelable.Creator<LastProblemEntity> CREATOR =
        new Parcelable.Creator<LastProblemEntity>() {
            @Override public LastProblemEntity createFromParcel(Parcel source) {
                return new LastProblemEntity(source);
            }

            @Override public LastProblemEntity[] newArray(int size) {
                return new LastProblemEntity[size];
            }
        };
}
