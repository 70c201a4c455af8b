/*
 * Holds a start time, a reserved time in seconds (per the field note), a result id with its end
 * time, and the last question reached as a nested LastProblemEntity. Gson fills the annotated
 * fields by key and lastProblem by its field name, and the whole object, including the nested one,
 * can be parcelled.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StartTestPagerEntity implements Parcelable {

    /** 当前时间 */
    @SerializedName("starttime") public long startTime;

    /** 预留时间(秒) */
    @SerializedName("retime") public long reTime;

    /** 答题结果id */
    @SerializedName("resultid") public String resultId;

    /** 答题结果结束时间 */
    @SerializedName("result_end_time") public String resultEndTime;

    /** 最后一题 */
    public LastProblemEntity lastProblem;

    @Override public String toString() {
        return "StartTestPagerEntity{" +
            "startTime=" + startTime +
            ", reTime=" + reTime +
            ", resultId='" + resultId + '\'' +
            ", resultEndTime='" + resultEndTime + '\'' +
            ", lastProblem=" + lastProblem +
            '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The two longs go first, then the two strings, then the nested object. The constructor must
     * read them back in exactly this sequence.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.reTime);
        dest.writeString(this.resultId);
        dest.writeString(this.resultEndTime);
        // writeParcelable stores the concrete class name before the object's own fields, or a null
        // marker when lastProblem is null. A test with no saved stopping point therefore
        // round-trips as null.
        dest.writeParcelable(this.lastProblem, flags);
    }

    public StartTestPagerEntity() {
    }

    protected StartTestPagerEntity(Parcel in) {
        this.startTime = in.readLong();
        this.reTime = in.readLong();
        this.resultId = in.readString();
        this.resultEndTime = in.readString();
        // The class loader resolves the class name that writeParcelable stored. The result is
        // either a LastProblemEntity or null.
        this.lastProblem = in.readParcelable(LastProblemEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<StartTestPagerEntity> CREATOR =
        new Parcelable.Creator<StartTestPagerEntity>() {
            @Override public StartTestPagerEntity createFromParcel(Parcel source) {
                return new StartTestPagerEntity(source);
            }

            @Override public StartTestPagerEntity[] newArray(int size) {
                return new StartTestPagerEntity[size];
            }
        };
}
