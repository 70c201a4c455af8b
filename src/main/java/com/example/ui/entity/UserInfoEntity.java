/*
 * Carries a user's profile as a Parcelable bean: token, ids for user, school, class and grade,
 * their display texts, avatar, names, mobile and VIP fields. Most fields are private behind getter
 * and setter pairs, while isVip and appAvater are public and have none. writeToParcel and the
 * Parcel constructor walk the same sixteen fields in the same order. Any field added, removed or
 * moved must change both at the same position, or every later value is read into the wrong field.
 */
package com.example.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class UserInfoEntity  implements Parcelable {
    private String User_Token;
    private String id;
    private String user_id;
    private String school_id;
    private String class_id;
    private String grade_id;
    private String school_id_text;
    private String class_id_text;
    private String avatar;
    private String username;
    private String truename;
    private String mobile;
    private String vip_endtime;
    private String vip_use_code;
    /**
     * 是否是vip
     */
    public int isVip;
    /**
     * 终端传终端头像
     */
    public String appAvater;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getClass_id() {
        // Every read of class_id writes a warning-level log line tagged userinfo_trace with the
        // current value, including null.
        Log.w("userinfo_trace","getClass_id class_id: " + class_id);
        return class_id;
    }

    public void setClass_id(String class_id) {
        // Logs the incoming value before storing it, so the trace shows each assignment in call
        // order alongside the reads.
        Log.w("userinfo_trace","setClass_id class_id: " + class_id);
        this.class_id = class_id;
    }

    public String getSchool_id_text() {
        return school_id_text;
    }

    public void setSchool_id_text(String school_id_text) {
        this.school_id_text = school_id_text;
    }

    public String getClass_id_text() {
        return class_id_text;
    }

    public void setClass_id_text(String class_id_text) {
        this.class_id_text = class_id_text;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_Token() {
        return User_Token;
    }

    public void setUser_Token(String User_Token) {
        this.User_Token = User_Token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVip_use_code() {
        return vip_use_code;
    }

    public void setVip_use_code(String vip_use_code) {
        this.vip_use_code = vip_use_code;
    }

    public String getVip_endtime() {
        return vip_endtime;
    }

    public void setVip_endtime(String vip_endtime) {
        this.vip_endtime = vip_endtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: fourteen strings, then isVip as an int, then
        // appAvater as a string. The constructor below must read in exactly this sequence.
        dest.writeString(this.User_Token);
        dest.writeString(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.school_id);
        dest.writeString(this.class_id);
        dest.writeString(this.grade_id);
        dest.writeString(this.school_id_text);
        dest.writeString(this.class_id_text);
        dest.writeString(this.avatar);
        dest.writeString(this.username);
        dest.writeString(this.truename);
        dest.writeString(this.mobile);
        dest.writeString(this.vip_endtime);
        dest.writeString(this.vip_use_code);
        // isVip goes out as a full int rather than a byte, so values other than 0 and 1 survive
        // the round trip unchanged.
        dest.writeInt(this.isVip);
        dest.writeString(this.appAvater);
    }

    public UserInfoEntity() {
    }

    /**
     * Mirrors writeToParcel field by field; readString returns null for a field that was written
     * as null, so nulls are preserved.
     */
    protected UserInfoEntity(Parcel in) {
        this.User_Token = in.readString();
        this.id = in.readString();
        this.user_id = in.readString();
        this.school_id = in.readString();
        this.class_id = in.readString();
        this.grade_id = in.readString();
        this.school_id_text = in.readString();
        this.class_id_text = in.readString();
        this.avatar = in.readString();
        this.username = in.readString();
        this.truename = in.readString();
        this.mobile = in.readString();
        this.vip_endtime = in.readString();
        this.vip_use_code = in.readString();
        // Must be readInt to match writeInt above; reading a string here would consume the wrong
        // bytes and misread appAvater.
        this.isVip = in.readInt();
        this.appAvater = in.readString();
    }

    /**
     * Used by Parcel to rebuild instances; newArray only allocates an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<UserInfoEntity> CREATOR = new Parcelable.Creator<UserInfoEntity>() {
        @Override
        public UserInfoEntity createFromParcel(Parcel source) {
            return new UserInfoEntity(source);
        }

        @Override
        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        // Concatenates every field, private or public, quoting all string fields except appAvater;
        // null fields print as the word null.
        return "UserInfoEntity{" +
                "User_Token='" + User_Token + '\'' +
                ", id='" + id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", school_id='" + school_id + '\'' +
                ", class_id='" + class_id + '\'' +
                ", grade_id='" + grade_id + '\'' +
                ", school_id_text='" + school_id_text + '\'' +
                ", class_id_text='" + class_id_text + '\'' +
                ", avatar='" + avatar + '\'' +
                ", username='" + username + '\'' +
                ", truename='" + truename + '\'' +
                ", mobile='" + mobile + '\'' +
                ", vip_endtime='" + vip_endtime + '\'' +
                ", vip_use_code='" + vip_use_code + '\'' +
                ", isVip=" + isVip +
                ", appAvater=" + appAvater +
                '}';
    }
}
