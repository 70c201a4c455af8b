/*
 * Describes one test paper. Gson fills each field from the snake_case key named in its annotation,
 * and the object can then be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor move all 25 fields, a mix of strings and ints, in one fixed sequence, and
 * CREATOR is what the platform calls to rebuild it. TestPaperEntity holds one in its pager field
 * and parcels it through writeParcelable.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The no-arg constructor sets nothing, so keys missing from the JSON leave ints at 0 and strings
 * at null. Both of those values parcel and unparcel without error.
 */
public class PagerEntity implements Parcelable {
    /** 试卷id */
    @SerializedName("id") public String id;

    /** 创建者ID */
    @SerializedName("create_id") public String createId;

    /** 创建时间 */
    @SerializedName("created") public String created;

    /** 修改者ID */
    @SerializedName("update_id") public String updateId;

    /** 修改日期 */
    @SerializedName("updated") public String updated;

    /** 状态 */
    @SerializedName("state") public int state;

    /** 1同步 2评测卷 */
    @SerializedName("category") public int category;

    /** 年级 */
    @SerializedName("atype") public int atype;

    /** 班级 */
    @SerializedName("stype") public int stype;

    /** 试卷名 */
    @SerializedName("aname") public String aname;

    /** 地区编码 */
    @SerializedName("area_code") public String areaCode;

    /**
     * An int with no note of its own. It sits between areaCode and subject in both parcel methods
     * and must keep that position on both sides.
     */
    @SerializedName("partyear") public int partyear;

    /** 答题科目类型(1-科目一名称，2-科目二名称) */
    @SerializedName("subject") public int subject;

    /** 1小学 2 中学 3高中 */
    @SerializedName("period") public int period;

    /** 学期 */
    @SerializedName("semester") public int semester;

    /** 备注 */
    @SerializedName("memo") public String memo;

    /** 下载 */
    @SerializedName("download") public String download;

    /** 考试类型 1练习 2模拟 */
    @SerializedName("etype") public int etype;

    /** 学校id */
    @SerializedName("school_id") public int schoolId;

    /** 审核 1未审核 2审核 */
    @SerializedName("auditing") public int auditing;
    /**
     * The fields from here to sort come last in the parcel sequence. A new field is safest
     * appended after sort on both sides, so that earlier positions stay unchanged.
     */
    @SerializedName("is_del") public int isDel;
    @SerializedName("total_score") public int totalScore;
    @SerializedName("total_time") public int totalTime;
    @SerializedName("app_id") public String appId;
    @SerializedName("sort") public int sort;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes fields strictly in declaration order. The Parcel stores no names, so the constructor
     * finds each value only by its position and type; for example, writing a String where an int
     * is expected would shift every later field.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createId);
        dest.writeString(this.created);
        dest.writeString(this.updateId);
        dest.writeString(this.updated);
        dest.writeInt(this.state);
        dest.writeInt(this.category);
        dest.writeInt(this.atype);
        dest.writeInt(this.stype);
        dest.writeString(this.aname);
        dest.writeString(this.areaCode);
        dest.writeInt(this.partyear);
        dest.writeInt(this.subject);
        dest.writeInt(this.period);
        dest.writeInt(this.semester);
        dest.writeString(this.memo);
        dest.writeString(this.download);
        dest.writeInt(this.etype);
        dest.writeInt(this.schoolId);
        dest.writeInt(this.auditing);
        dest.writeInt(this.isDel);
        dest.writeInt(this.totalScore);
        dest.writeInt(this.totalTime);
        dest.writeString(this.appId);
        dest.writeInt(this.sort);
    }

    public PagerEntity() {
    }

    /**
     * Mirror of writeToParcel: 25 reads whose types match the writes one to one. Any added field
     * needs a matching line here at the same position.
     */
    protected PagerEntity(Parcel in) {
        this.id = in.readString();
        this.createId = in.readString();
        this.created = in.readString();
        this.updateId = in.readString();
        this.updated = in.readString();
        this.state = in.readInt();
        this.category = in.readInt();
        this.atype = in.readInt();
        this.stype = in.readInt();
        this.aname = in.readString();
        this.areaCode = in.readString();
        this.partyear = in.readInt();
        this.subject = in.readInt();
        this.period = in.readInt();
        this.semester = in.readInt();
        this.memo = in.readString();
        this.download = in.readString();
        this.etype = in.readInt();
        this.schoolId = in.readInt();
        this.auditing = in.readInt();
        this.isDel = in.readInt();
        this.totalScore = in.readInt();
        this.totalTime = in.readInt();
        this.appId = in.readString();
        this.sort = in.readInt();
    }

    /**
     * createFromParcel runs whenever a PagerEntity is unparcelled, including when it is nested
     * inside TestPaperEntity through writeParcelable. newArray builds typed arrays.
     */
    public static final Parcelable.Creator<PagerEntity> CREATOR = new Parcelable.Creator<PagerEntity>() {
        @Override public PagerEntity createFromParcel(Parcel source) {
            return new PagerEntity(source);
        }

        @Override public PagerEntity[] newArray(int size) {
            return new PagerEntity[size];
        }
    };

    /**
     * Lists every field, so it can serve for logging a whole paper record.
     */
    @Override public String toString() {
        return "PagerEntity{" +
            "id='" + id + '\'' +
            ", createId='" + createId + '\'' +
            ", created='" + created + '\'' +
            ", updateId='" + updateId + '\'' +
            ", updated='" + updated + '\'' +
            ", state=" + state +
            ", category=" + category +
            ", atype=" + atype +
            ", stype=" + stype +
            ", aname='" + aname + '\'' +
            ", areaCode='" + areaCode + '\'' +
            ", partyear=" + partyear +
            ", subject=" + subject +
            ", period=" + period +
            ", semester=" + semester +
            ", memo='" + memo + '\'' +
            ", download='" + download + '\'' +
            ", etype=" + etype +
            ", schoolId=" + schoolId +
            ", auditing=" + auditing +
            ", isDel=" + isDel +
            ", totalScore=" + totalScore +
            ", totalTime=" + totalTime +
            ", appId='" + appId + '\'' +
            ", sort=" + sort +
            '}';
    }
}
