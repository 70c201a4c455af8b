/*
 * Describes a video prepared for dubbing: key, title, duration, source, vocal-free and background
 * audio paths, cover image, local playback paths and a subtitle list of VideoLetterEntity items.
 * writeToParcel writes seven strings, then the subtitle list, then three playback-path strings.
 * The Parcel constructor reads back exactly that sequence, so any field added to the parcel has to
 * be placed at the same spot in both methods.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 配音视频实体
 * video_key : 1_1502090325_8253
 * title : Michelle Obama: The world has underestimated my husband
 * duration : 2
 * org_path : peiyin/vocalremove/2017/08/58h0738fe07e7.mp3
 * imgpath : peiyin/video/2017/08/15tr0e9b63b6c.jpg
 * audio_path :peiyin/video/2017/08/26d60i0b1cb4a.mp3
 * vocalremove_path :http://static.example/peiyin/vocalremove/2017/08/58h0738fe07e7.mp3
 * video_subtitle_list : [{"id": "15023678241220","para_order":"1","sent_order":"1","word_start_index":"1","word_end_index":"49","sentence_duration":"47","begin_time":"0.347","end_time":"47.760","eng_text":"Good afternoon,everyone.Iamhonoredtobeherewithourguests.Today,Ihaveachancetogetuptalkformyhusband,andIsay,\"Thankyou!\"","ch_text":"大家好，我很荣幸和嘉宾们来到这里。今天，我有机会给我丈夫打个招呼，我说：谢谢！"}]
 */
public class VideoDubbingEntity implements Parcelable {
    /**
     * 视频唯一标识
     */
    public String videoKey;
    /**
     * 视频标题
     */
    public String title;
    /**
     * 视频时长，单位分钟
     */
    public String duration;
    /**
     * 原音频地址
     */
    public String orgPath;
    /**
     * 纯人声音频地址
     */
    public String vocalremovePath;
    /**
     * 背景音频地址
     */
    public String audioPath;
    /**
     * 视频首图地址
     */
    public String imgpath;

    //原音播放地址
    public String saveOrgPath;
    //背景音播放地址
    public String saveToDrySoundPath;
    //合成音播放地址
    public String saveComposePath;
    // 合成音频地址
    public String dubPath;
    /**
     * 视频字幕
     */
    public List<VideoLetterEntity> videoSubtitleList;

    @Override
    public String toString() {
        // The subtitle list is printed through each element's own toString, so its output depends
        // on VideoLetterEntity.
        return "VideoDubbingEntity{"
                + "videoKey='" + videoKey + '\''
                + ", title='" + title + '\''
                + ", duration='" + duration + '\''
                + ", orgPath='" + orgPath + '\''
                + ", vocalremovePath='" + vocalremovePath + '\''
                + ", audioPath='" + audioPath + '\''
                + ", imgpath='" + imgpath + '\''
                + ", videoSubtitleList=" + videoSubtitleList
                + ", saveOrgPath='" + saveOrgPath + '\''
                + ", saveToDrySoundPath='" + saveToDrySoundPath + '\''
                + ", saveComposePath='" + saveComposePath + '\''
                + '}';
    }

    public VideoDubbingEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoKey);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.orgPath);
        dest.writeString(this.vocalremovePath);
        dest.writeString(this.audioPath);
        dest.writeString(this.imgpath);
        // The subtitle list sits between the server fields and the local playback paths. The
        // constructor must read it at the same position, or the three later strings would be read
        // from list data.
        dest.writeTypedList(this.videoSubtitleList);
        dest.writeString(this.saveOrgPath);
        dest.writeString(this.saveToDrySoundPath);
        dest.writeString(this.saveComposePath);

    }

    protected VideoDubbingEntity(Parcel in) {
        this.videoKey = in.readString();
        this.title = in.readString();
        this.duration = in.readString();
        this.orgPath = in.readString();
        this.vocalremovePath = in.readString();
        this.audioPath = in.readString();
        this.imgpath = in.readString();
        // VideoLetterEntity.CREATOR rebuilds each subtitle. A null list written above is read back
        // as null, not as an empty list.
        this.videoSubtitleList = in.createTypedArrayList(VideoLetterEntity.CREATOR);
        this.saveOrgPath = in.readString();
        this.saveToDrySoundPath = in.readString();
        // Reading stops after saveComposePath, matching the last write in writeToParcel. Nothing
        // further is taken from the parcel.
        this.saveComposePath = in.readString();

    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so its name and static
     * modifier must not change.
     */
    public static final Creator<VideoDubbingEntity> CREATOR = new Creator<VideoDubbingEntity>() {
        @Override
        public VideoDubbingEntity createFromParcel(Parcel source) {
            return new VideoDubbingEntity(source);
        }

        @Override
        public VideoDubbingEntity[] newArray(int size) {
            return new VideoDubbingEntity[size];
        }
    };
}
