/*
 * Models one history record of a paper task, as returned by the unfinished, completed and
 * paper-state endpoints, with each field bound to a snake_case JSON key. Almost every value is
 * stored as the string received; scoreStatus is an int and totalScore a double. The record
 * implements Parcelable: writeToParcel and the Parcel constructor walk the same fields in the same
 * fixed order. toString lists every annotated field.
 */
package com.ixnevel.mockexam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 试卷历史实体
 */
public class MockExamRecordsEntity implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("create_id")
    public String createId;
    @SerializedName("created")
    public String created;
    @SerializedName("update_id")
    public String updateId;
    @SerializedName("updated")
    public String updated;
    @SerializedName("state")
    public String state;
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("category")
    public String category;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("pager_id")
    public String pagerId;
    @SerializedName("student_id")
    public String studentId;
    @SerializedName("score")
    public String score;
    /**
     * The only int among the score-related fields. If the key is missing, Gson leaves it at 0.
     */
    @SerializedName("score_status")
    public int scoreStatus;
    @SerializedName("score_time")
    public String scoreTime;
    /**
     * Stored as a string, so matching it against the MockExamCompletedState constants "1" and "0"
     * needs equals, not ==.
     */
    @SerializedName("completed")
    public String completed;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("memo")
    public String memo;
    @SerializedName("astring")
    public String astring;
    @SerializedName("machine_score")
    public String machineScore;
    @SerializedName("tearcher_score")
    public String tearcherScore;
    @SerializedName("tearcher_date")
    public String tearcherDate;
    @SerializedName("etype")
    public String etype;
    @SerializedName("task_status")
    public String taskStatus;
    @SerializedName("exa_startdate")
    public String exaStartdate;
    @SerializedName("exa_enddate")
    public String exaEnddate;
    @SerializedName("client")
    public String client;
    /**
     * A missing key leaves this at 0.0. toString wraps it in quotes like the string fields, even
     * though it is numeric.
     */
    @SerializedName("total_score")
    public double totalScore;
    public  int time;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 27 strings, one int and one double. Parcel reads depend only on position, so this
        // sequence must match the Parcel constructor exactly, with scoreStatus as the 14th value
        // and totalScore as the 29th and last.
        dest.writeString(this.id);
        dest.writeString(this.clientId);
        dest.writeString(this.createId);
        dest.writeString(this.created);
        dest.writeString(this.updateId);
        dest.writeString(this.updated);
        dest.writeString(this.state);
        dest.writeString(this.taskId);
        dest.writeString(this.category);
        dest.writeString(this.targetId);
        dest.writeString(this.pagerId);
        dest.writeString(this.studentId);
        dest.writeString(this.score);
        // An int written in the middle of the string run. Changing it to writeString without
        // changing the matching readInt shifts every field read after it.
        dest.writeInt(this.scoreStatus);
        dest.writeString(this.scoreTime);
        dest.writeString(this.completed);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.memo);
        dest.writeString(this.astring);
        dest.writeString(this.machineScore);
        dest.writeString(this.tearcherScore);
        dest.writeString(this.tearcherDate);
        dest.writeString(this.etype);
        dest.writeString(this.taskStatus);
        dest.writeString(this.exaStartdate);
        dest.writeString(this.exaEnddate);
        dest.writeString(this.client);
        dest.writeDouble(this.totalScore);
    }

    public MockExamRecordsEntity() {
    }

    /**
     * Mirrors writeToParcel value by value. If a type or position differs, the fields after that
     * point receive the wrong data.
     */
    protected MockExamRecordsEntity(Parcel in) {
        this.id = in.readString();
        this.clientId = in.readString();
        this.createId = in.readString();
        this.created = in.readString();
        this.updateId = in.readString();
        this.updated = in.readString();
        this.state = in.readString();
        this.taskId = in.readString();
        this.category = in.readString();
        this.targetId = in.readString();
        this.pagerId = in.readString();
        this.studentId = in.readString();
        this.score = in.readString();
        this.scoreStatus = in.readInt();
        this.scoreTime = in.readString();
        this.completed = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.memo = in.readString();
        this.astring = in.readString();
        this.machineScore = in.readString();
        this.tearcherScore = in.readString();
        this.tearcherDate = in.readString();
        this.etype = in.readString();
        this.taskStatus = in.readString();
        this.exaStartdate = in.readString();
        this.exaEnddate = in.readString();
        this.client = in.readString();
        this.totalScore = in.readDouble();
    }

    /**
     * Lets Android rebuild single records and arrays of them, including the entries of a typed
     * list read with createTypedArrayList.
     */
    public static final Parcelable.Creator<MockExamRecordsEntity> CREATOR = new Parcelable.Creator<MockExamRecordsEntity>() {
        @Override
        public MockExamRecordsEntity createFromParcel(Parcel source) {
            return new MockExamRecordsEntity(source);
        }

        @Override
        public MockExamRecordsEntity[] newArray(int size) {
            return new MockExamRecordsEntity[size];
        }
    };

    @Override
    public String toString() {
        return "MockExamRecordsEntity{" +
                "id='" + id + '\'' +
                ", clientId='" + clientId + '\'' +
                ", createId='" + createId + '\'' +
                ", created='" + created + '\'' +
                ", updateId='" + updateId + '\'' +
                ", updated='" + updated + '\'' +
                ", state='" + state + '\'' +
                ", taskId='" + taskId + '\'' +
                ", category='" + category + '\'' +
                ", targetId='" + targetId + '\'' +
                ", pagerId='" + pagerId + '\'' +
                ", studentId='" + studentId + '\'' +
                ", score='" + score + '\'' +
                ", scoreStatus=" + scoreStatus +
                ", scoreTime='" + scoreTime + '\'' +
                ", completed='" + completed + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", memo='" + memo + '\'' +
                ", astring='" + astring + '\'' +
                ", machineScore='" + machineScore + '\'' +
                ", tearcherScore='" + tearcherScore + '\'' +
                ", tearcherDate='" + tearcherDate + '\'' +
                ", etype='" + etype + '\'' +
                ", taskStatus='" + taskStatus + '\'' +
                ", exaStartdate='" + exaStartdate + '\'' +
                ", exaEnddate='" + exaEnddate + '\'' +
                ", client='" + client + '\'' +
                ", totalScore='" + totalScore + '\'' +
                '}';
    }
}
