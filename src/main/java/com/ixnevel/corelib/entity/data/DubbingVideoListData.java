/*
 * Wraps one page of dubbing video results as parsed by Gson: a next-page value, a no-data flag
 * kept as a string, and the list of DubbingVideoData items. Parceling writes the two strings and
 * then the list. The Parcel constructor reads them back in that order and uses the item class's
 * CREATOR to rebuild each element.
 */
package com.ixnevel.corelib.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * note : 配音视频列表
 */
public class DubbingVideoListData implements Parcelable {
    /**
     * name_page : 2
     * no_data : 1
     * video_list : []
     */

    /**
     * 下一页
     */
    @SerializedName("name_page")
    public String nextPage;

    /**
     * 是否还有数据
     */
    @SerializedName("no_data")
    public String noData;

    /**
     * 视频列表
     */
    @SerializedName("video_list")
    public List<DubbingVideoData> videoList;

    @Override
    public String toString() {
        return "PeiYinVideoListData{"
                + "nextPage='" + nextPage + '\''
                + ", noData='" + noData + '\''
                + ", videoList=" + videoList
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nextPage);
        dest.writeString(this.noData);
        // writeTypedList writes the element count and then each item through its own
        // writeToParcel. A null list is written as a negative count and is read back as null
        // rather than empty.
        dest.writeTypedList(this.videoList);
    }

    public DubbingVideoListData() {
    }

    protected DubbingVideoListData(Parcel in) {
        this.nextPage = in.readString();
        this.noData = in.readString();
        // The CREATOR passed here must belong to the same type the list was written with, or the
        // element data is misread.
        this.videoList = in.createTypedArrayList(DubbingVideoData.CREATOR);
    }

    public static final Parcelable.Creator<DubbingVideoListData> CREATOR = new Parcelable.Creator<DubbingVideoListData>() {
        @Override
        public DubbingVideoListData createFromParcel(Parcel source) {
            return new DubbingVideoListData(source);
        }

        @Override
        public DubbingVideoListData[] newArray(int size) {
            return new DubbingVideoListData[size];
        }
    };
}
