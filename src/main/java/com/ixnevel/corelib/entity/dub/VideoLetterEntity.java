/*
 * Holds the state of one subtitle line as it moves through dubbing: display texts, time span,
 * recording path, and the engine's overall result and per-word SentenceDetail list once it has
 * been scored. The three boolean flags control which play actions are allowed. The whole object
 * goes through a Parcel, so a screen that receives it gets the recording state as well as the
 * text.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevel.corelib.entity.SentenceDetail;

import java.util.ArrayList;

/**
 * One subtitle line of a dubbing video, with the state of its recording: times in milliseconds,
 * the engine's result and score once it was evaluated, and which play buttons are enabled.
 */
public class VideoLetterEntity implements Parcelable {

    public String vsubtitleId;
    public String engText;
    /** the text the engine scores against */
    public String checkText;
    public String chText;
    public long beginTime;
    public long endTime;
    public String testResult;
    public boolean isEvaluation;
    public String overall;
    public ArrayList<SentenceDetail> sentenceDetails;
    /** path of the user's recording of this line */
    public String recordPath;
    /**
     * Both play actions start out enabled for a new line. An object rebuilt from a Parcel takes
     * these flags from the Parcel instead of from these defaults.
     */
    public boolean isPlayClick = true;
    public boolean isRecordPlayClick = true;
    public boolean isMyPlay;

    public VideoLetterEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field: strings, the two
        // longs, then the flags as bytes. Adding a field means adding it at the same position on
        // both sides.
        dest.writeString(this.vsubtitleId);
        dest.writeString(this.engText);
        dest.writeString(this.checkText);
        dest.writeString(this.chText);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.testResult);
        dest.writeByte(this.isEvaluation ? (byte) 1 : (byte) 0);
        dest.writeString(this.overall);
        // A null list is written as a marker, and createTypedArrayList reads it back as null, so
        // an unscored line keeps a null sentenceDetails list rather than an empty one.
        dest.writeTypedList(this.sentenceDetails);
        dest.writeString(this.recordPath);
        dest.writeByte(this.isPlayClick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRecordPlayClick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMyPlay ? (byte) 1 : (byte) 0);
    }

    protected VideoLetterEntity(Parcel in) {
        this.vsubtitleId = in.readString();
        this.engText = in.readString();
        this.checkText = in.readString();
        this.chText = in.readString();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.testResult = in.readString();
        this.isEvaluation = in.readByte() != 0;
        this.overall = in.readString();
        // SentenceDetail.CREATOR rebuilds each word of the list that writeTypedList wrote.
        this.sentenceDetails = in.createTypedArrayList(SentenceDetail.CREATOR);
        this.recordPath = in.readString();
        this.isPlayClick = in.readByte() != 0;
        this.isRecordPlayClick = in.readByte() != 0;
        this.isMyPlay = in.readByte() != 0;
    }

    public static final Creator<VideoLetterEntity> CREATOR = new Creator<VideoLetterEntity>() {
        @Override
        public VideoLetterEntity createFromParcel(Parcel source) {
            return new VideoLetterEntity(source);
        }

        @Override
        public VideoLetterEntity[] newArray(int size) {
            return new VideoLetterEntity[size];
        }
    };

    /**
     * Only the id, English text, time span and overall score are printed, which keeps log lines
     * short. The recording path and flags are left out.
     */
    @Override
    public String toString() {
        return "VideoLetterEntity{vsubtitleId='" + vsubtitleId + "', engText='" + engText
                + "', beginTime=" + beginTime + ", endTime=" + endTime + ", overall='" + overall + "'}";
    }
}
