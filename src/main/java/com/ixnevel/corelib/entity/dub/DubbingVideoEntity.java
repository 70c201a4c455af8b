/*
 * Carries the result of composing a dubbed video: output path, name and type, whether evaluation
 * is required, an overall score, per-sentence details and main content. Parceling writes these
 * seven values in declaration order. The boolean becomes a byte, and the detail list is written as
 * a generic list rather than a typed one.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevel.corelib.entity.SentenceDetail;

import java.util.ArrayList;

/**
 * 视频配音
 *
 */
public class DubbingVideoEntity implements Parcelable {

    /**
     * 合成后的视频地址
     */
    public String dubbingPath;
    /**
     * 合成后的音频名称
     */
    public String dubbingName;
    /**
     * 合成的音频类型
     */
    public String dubbingType;
    /**
     * 是否需要评测
     */
    public boolean isEvaluation;

    /**
     * 总体评分
     */
    public String overall;

    /**
     * 每句评分
     */
    public ArrayList<SentenceDetail> sentenceDetails;

    /**
     * 主要内容
     */
    public String mainConent;

    public DubbingVideoEntity() {
    }

    @Override
    public String toString() {
        return "DubbingVideoEntity{"
                + "dubbingPath='" + dubbingPath + '\''
                + ", dubbingName='" + dubbingName + '\''
                + ", dubbingType='" + dubbingType + '\''
                + ", isEvaluation=" + isEvaluation
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields are written to the parcel. The Parcel constructor reads the same
        // fields in the same order.
        dest.writeString(this.dubbingPath);
        dest.writeString(this.dubbingName);
        dest.writeString(this.dubbingType);
        // The flag is stored as 1 or 0, and the constructor treats any nonzero byte as true.
        dest.writeByte(this.isEvaluation ? (byte) 1 : (byte) 0);
        dest.writeString(this.overall);
        // writeList stores each element with a type tag through writeValue, unlike writeTypedList.
        // The reader therefore needs a class loader to locate SentenceDetail.
        dest.writeList(this.sentenceDetails);
        dest.writeString(this.mainConent);
    }

    protected DubbingVideoEntity(Parcel in) {
        this.dubbingPath = in.readString();
        this.dubbingName = in.readString();
        this.dubbingType = in.readString();
        this.isEvaluation = in.readByte() != 0;
        this.overall = in.readString();
        // readArrayList fills an ArrayList using SentenceDetail's class loader. A null list
        // written above is read back as null.
        this.sentenceDetails = in.readArrayList(SentenceDetail.class.getClassLoader());
        this.mainConent = in.readString();
    }

    public static final Creator<DubbingVideoEntity> CREATOR
            = new Creator<DubbingVideoEntity>() {
        @Override
        public DubbingVideoEntity createFromParcel(Parcel source) {
            return new DubbingVideoEntity(source);
        }

        @Override
        public DubbingVideoEntity[] newArray(int size) {
            return new DubbingVideoEntity[size];
        }
    };
}
