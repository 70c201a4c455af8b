/*
 * Holds one dubbing video entry. Gson fills the fields from the JSON keys named in the
 * SerializedName annotations, and the Parcelable methods let the object pass between Android
 * components. writeToParcel and the Parcel constructor must handle the same six fields in the same
 * order, four strings and then two ints, because a Parcel carries no field names.
 */
package com.ixnevel.corelib.entity.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 配音视频信息
 */
public class DubbingVideoData implements Parcelable {
    /**
     * video_key : 1_1502789785_3057
     * title : Pre-Drink Workouts Might Be Dangerous
     * duration : 5
     * imgpath : 26
     */

    @SerializedName("video_key")
    public String videoKey;
    @SerializedName("title")
    public String title;
    @SerializedName("duration")
    public String duration;
    @SerializedName("imgpath")
    public String imgpath;

    /**
     * 是否做过
     * 0 – 没做过
     * 1 – 做过
     */
    @SerializedName("done_mark")
    public int doneMark;

    /**
     * 是否免费
     */
    @SerializedName("free")
    public int free;

    @Override
    public String toString() {
        return "DubbingVideoData{"
                + "videoKey='" + videoKey + '\''
                + ", title='" + title + '\''
                + ", duration='" + duration + '\''
                + ", imgpath='" + imgpath + '\''
                + ", doneMark=" + doneMark
                + ", free=" + free
                + '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, so no special flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoKey);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.imgpath);
        // The two ints follow the four strings. If a field is inserted anywhere, the Parcel
        // constructor must read it at the same position, or every later value is misread.
        dest.writeInt(this.doneMark);
        dest.writeInt(this.free);
    }

    public DubbingVideoData() {
    }

    protected DubbingVideoData(Parcel in) {
        this.videoKey = in.readString();
        this.title = in.readString();
        this.duration = in.readString();
        this.imgpath = in.readString();
        this.doneMark = in.readInt();
        this.free = in.readInt();
    }

    /**
     * Android looks this field up by the exact name CREATOR to rebuild the object from a parcel,
     * so it must stay public, static and named as it is.
     */
    public static final Parcelable.Creator<DubbingVideoData> CREATOR = new Parcelable.Creator<DubbingVideoData>() {
        @Override
        public DubbingVideoData createFromParcel(Parcel source) {
            return new DubbingVideoData(source);
        }

        @Override
        public DubbingVideoData[] newArray(int size) {
            return new DubbingVideoData[size];
        }
    };
}
