/*
 * Lists the audio and picture URLs that the field notes tie to preloading. Gson maps them from
 * JSON, and they are parcelled as two string lists.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareLoadListEntity implements Parcelable {

    /** 大题题干音频 */
    @SerializedName("sound_eng_urls") public List<String> soundEngUrls;
    /** 图片url */
    @SerializedName("pic_urls") public List<String> picUrls;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The audio list is written before the picture list. writeStringList stores a null list as a
     * marker, so a missing list stays distinct from an empty one after the round trip.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.soundEngUrls);
        dest.writeStringList(this.picUrls);
    }

    public PrepareLoadListEntity() {
    }

    /**
     * Reads in the same order as writeToParcel. createStringArrayList returns null when a null
     * list was written, so callers must handle a null here.
     */
    protected PrepareLoadListEntity(Parcel in) {
        this.soundEngUrls = in.createStringArrayList();
        this.picUrls = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PrepareLoadListEntity> CREATOR = new Parcelable.Creator<PrepareLoadListEntity>() {
        @Override public PrepareLoadListEntity createFromParcel(Parcel source) {
            return new PrepareLoadListEntity(source);
        }

        @Override public PrepareLoadListEntity[] newArray(int size) {
            return new PrepareLoadListEntity[size];
        }
    };

    @Override public String toString() {
        return "PrepareLoadListEntity{" +
            "soundEngUrls=" + soundEngUrls +
            ", picUrls=" + picUrls +
            '}';
    }
}
