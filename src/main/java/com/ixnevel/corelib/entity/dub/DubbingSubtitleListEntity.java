/*
 * Represents one subtitle line of a dubbing attempt with its scores. It holds an id, an average
 * and a score, the recognized text, the English and Chinese texts, begin and end times, and
 * per-sentence details. Every scalar field is a string, including the numeric scores and the time
 * stamps, so callers must parse them as needed. Parceling writes the eight strings in declaration
 * order and then the detail list, which the Parcel constructor rebuilds through SentenceDetail's
 * CREATOR.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevel.corelib.entity.SentenceDetail;

import java.util.List;

/**
 * dubbing_subtitle_list 信息
 * id: 145064647111680
 * average : 92
 * score : 100
 * testResult: 找到你了十号助理
 * beginTime: 00:00:18.16
 * endTime: 00:00:19.64
 * engText:Got you! Tenth Assistant.
 * chText:找到你了,十号助理!
 * lastId: 164651538022400
 * nextId: 145064647124224
 *
 * detail :[{"sentence":"Got you!","trans":"找到你了!","pron":48.192031860352,"sig_words":null,"gig_words":null,"no_words":"Ten
 * th Assistant","fluency":null,"integrity":null},{"sentence":"","trans":"","pron":0.0,"sig_words":null,"gig_words":null,"no_words":"Tenth
 * Assistant","fluency":null,"integrity":null}]
 */
public class DubbingSubtitleListEntity implements Parcelable {
    /**
     * id : 145064647111680
     * average : 92
     * testResult : 找到你了十号助理
     * engText : Got you! Tenth Assistant.
     * chText : 找到你了,十号助理!
     * beginTime : 00:00:18.16
     * endTime : 00:00:19.64
     * score : 100.0
     * sentenceDetailList : [{"sentence":"啊，好有趣啊","score":94.68,"no_words":null},{"sentence":"喜欢看吗？","score":39,"no_words":null},{"sentence":"那不就是伯尼斯吗？","score":39,"no_words":null}]
     */

    public String id;
    /**
     * The score is numeric in the sample but held as a string. A value such as 100.0 stays the
     * text "100.0" and is neither parsed nor rounded here.
     */
    public String average;
    public String testResult;
    public String engText;
    public String chText;
    /**
     * Begin and end times keep their clock-text form, such as 00:00:18.16, so comparing or
     * subtracting them requires parsing first.
     */
    public String beginTime;
    public String endTime;
    public String score;
    public List<SentenceDetail> sentenceDetailList;

    @Override
    public String toString() {
        return "DubbingSubtitleListEntity{"
                + "id='" + id + '\''
                + ", average='" + average + '\''
                + ", testResult='" + testResult + '\''
                + ", engText='" + engText + '\''
                + ", chText='" + chText + '\''
                + ", beginTime='" + beginTime + '\''
                + ", endTime='" + endTime + '\''
                + ", score='" + score + '\''
                + ", sentenceDetailList=" + sentenceDetailList
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.average);
        dest.writeString(this.testResult);
        dest.writeString(this.engText);
        dest.writeString(this.chText);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.score);
        // The list goes last. writeTypedList relies on SentenceDetail's own writeToParcel, and a
        // null list is read back as null.
        dest.writeTypedList(this.sentenceDetailList);
    }

    public DubbingSubtitleListEntity() {
    }

    protected DubbingSubtitleListEntity(Parcel in) {
        this.id = in.readString();
        this.average = in.readString();
        this.testResult = in.readString();
        this.engText = in.readString();
        this.chText = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.score = in.readString();
        // createTypedArrayList builds an ArrayList with SentenceDetail.CREATOR, which matches the
        // writeTypedList call on the writing side.
        this.sentenceDetailList = in.createTypedArrayList(SentenceDetail.CREATOR);
    }

    public static final Parcelable.Creator<DubbingSubtitleListEntity> CREATOR = new Parcelable.Creator<DubbingSubtitleListEntity>() {
        @Override
        public DubbingSubtitleListEntity createFromParcel(Parcel source) {
            return new DubbingSubtitleListEntity(source);
        }

        @Override
        public DubbingSubtitleListEntity[] newArray(int size) {
            return new DubbingSubtitleListEntity[size];
        }
    };
}
