/*
 * Holds a user's profile and school placement in 21 public fields. Annotated fields take their
 * values from snake_case JSON keys; under Gson's default naming, unannotated fields match keys
 * spelled like the field. writeToParcel and the Parcel constructor list all fields in one fixed
 * order that mixes ints and strings.
 */
package com.ixnevel.corelib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:  用户信息
 */
public class UserInfoSettingEntity implements Parcelable {


    public String id;
    public String mobile;
    public String username;
    public String truename;
    /**
     * The no-argument constructor sets nothing, so sex and the other int fields stay 0 when their
     * key is missing from the input.
     */
    public int sex;
    public String avatar;
    public String role;
    /**
     * is_vip maps onto an int, so the JSON must hold a number here; a true/false value would not
     * parse into this field.
     */
    @SerializedName(value = "is_vip")
    public int isVip;
    @SerializedName(value = "vip_endtime")
    public String vipEndtime;
    @SerializedName(value = "student_id")
    public String studentId;
    @SerializedName(value = "student_state")
    public String studentState;
    @SerializedName(value = "school_id")
    public String schoolId;
    @SerializedName(value = "school_name")
    public String schoolName;
    @SerializedName(value = "class_id")
    public String classId;
    @SerializedName(value = "class_name")
    public String className;
    @SerializedName(value = "grade_id")
    public int gradeId;
    @SerializedName(value = "grade_name")
    public String gradeName;
    @SerializedName(value = "version_id")
    public int versionId;
    /**
     * period has no annotation, so its key is 'period', while its name comes from 'period_name'.
     */
    public int period;
    @SerializedName(value = "period_name")
    public String periodName;
    /**
     * userId has no annotation, so under default naming its key is 'userId', not 'user_id'.
     */
    public String userId;


    public UserInfoSettingEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There are 21 writes in which strings and ints alternate irregularly. Each read in the
     * constructor must use the same type at the same position, because reading an int where a
     * string was written corrupts everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.mobile);
        dest.writeString(this.username);
        dest.writeString(this.truename);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.role);
        dest.writeInt(this.isVip);
        dest.writeString(this.vipEndtime);
        dest.writeString(this.studentId);
        dest.writeString(this.studentState);
        dest.writeString(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeInt(this.gradeId);
        dest.writeString(this.gradeName);
        dest.writeInt(this.versionId);
        dest.writeInt(this.period);
        dest.writeString(this.periodName);
        dest.writeString(this.userId);
    }

    /**
     * Reads back in the write order, so a new field must go at the same position in both methods.
     */
    protected UserInfoSettingEntity(Parcel in) {
        this.id = in.readString();
        this.mobile = in.readString();
        this.username = in.readString();
        this.truename = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.role = in.readString();
        this.isVip = in.readInt();
        this.vipEndtime = in.readString();
        this.studentId = in.readString();
        this.studentState = in.readString();
        this.schoolId = in.readString();
        this.schoolName = in.readString();
        this.classId = in.readString();
        this.className = in.readString();
        this.gradeId = in.readInt();
        this.gradeName = in.readString();
        this.versionId = in.readInt();
        this.period = in.readInt();
        this.periodName = in.readString();
        this.userId = in.readString();
    }

    public static final Parcelable.Creator<UserInfoSettingEntity> CREATOR = new Parcelable.Creator<UserInfoSettingEntity>() {
        @Override
        public UserInfoSettingEntity createFromParcel(Parcel source) {
            return new UserInfoSettingEntity(source);
        }

        @Override
        public UserInfoSettingEntity[] newArray(int size) {
            return new UserInfoSettingEntity[size];
        }
    };

    /**
     * String fields are wrapped in single quotes and int fields are printed bare, so a null string
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfoSettingEntity{" +
                "id='" + id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", username='" + username + '\'' +
                ", truename='" + truename + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", role='" + role + '\'' +
                ", isVip=" + isVip +
                ", vipEndtime='" + vipEndtime + '\'' +
                ", studentId='" + studentId + '\'' +
                ", studentState='" + studentState + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", gradeId=" + gradeId +
                ", gradeName='" + gradeName + '\'' +
                ", versionId=" + versionId +
                ", period=" + period +
                ", periodName='" + periodName + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

}
