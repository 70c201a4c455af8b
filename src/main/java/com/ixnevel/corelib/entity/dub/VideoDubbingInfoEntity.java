/*
 * Holds a user's dubbing of a video: ids, total score, video metadata, audio and image paths, the
 * composed audio path, a free flag, local playback paths and per-line results as
 * DubbingSubtitleListEntity items. The parcel order does not follow the declaration order. It
 * writes id, userId, average and dubPath first, then the video fields, the subtitle list and the
 * three playback paths, with free last. The Parcel constructor mirrors that exact sequence, so an
 * added field has to go into both methods at the same spot.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 配音视频信息
 */
public class VideoDubbingInfoEntity implements Parcelable {
    public String id;

    /**
     * 视频配音总分
     */
    public String average;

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

    /**
     * 合成后的音频地址
     */
    public String dubPath;

    /**
     * 文件是否免费
     */
    public int free;

    //原音播放地址
    public String saveOrgPath;

    //背景音播放地址
    public String saveToDrySoundPath;

    //合成音播放地址
    public String saveComposePath;

    /**
     * 配音字幕信息
     */
    public List<DubbingSubtitleListEntity> dubbingSubtitleList;

    /**
     * userId is declared last among the fields but is written second in the parcel, right after
     * id.
     */
    public String userId;

    public VideoDubbingInfoEntity() {
    }

    @Override
    public String toString() {
        return "VideoDubbingInfoEntity{"
                + "id='" + id + '\''
                + ", userId='" + userId + '\''
                + ", average='" + average + '\''
                + ", dubPath='" + dubPath + '\''
                + ", videoKey='" + videoKey + '\''
                + ", title='" + title + '\''
                + ", duration='" + duration + '\''
                + ", imgpath='" + imgpath + '\''
                + ", orgPath='" + orgPath + '\''
                + ", vocalremovePath='" + vocalremovePath + '\''
                + ", audioPath='" + audioPath + '\''
                + ", dubbingSubtitleList=" + dubbingSubtitleList
                + ", saveOrgPath='" + saveOrgPath + '\''
                + ", saveToDrySoundPath='" + saveToDrySoundPath + '\''
                + ", saveComposePath='" + saveComposePath + '\''
                + ", free='" + free + '\''
                + '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The order here is the parcel layout, not the field order above. The constructor also
        // reads userId second.
        dest.writeString(this.userId);
        dest.writeString(this.average);
        dest.writeString(this.dubPath);
        dest.writeString(this.videoKey);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.imgpath);
        dest.writeString(this.orgPath);
        dest.writeString(this.vocalremovePath);
        dest.writeString(this.audioPath);

        // Each subtitle entity is written by its own writeToParcel, which nests its sentence
        // details inside this parcel.
        dest.writeTypedList(this.dubbingSubtitleList);
        dest.writeString(this.saveOrgPath);
        dest.writeString(this.saveToDrySoundPath);
        dest.writeString(this.saveComposePath);

        // free is the only int and comes last. The constructor's final readInt depends on it
        // staying in this place.
        dest.writeInt(this.free);
    }

    protected VideoDubbingInfoEntity(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.average = in.readString();
        this.dubPath = in.readString();
        this.videoKey = in.readString();
        this.title = in.readString();
        this.duration = in.readString();
        this.imgpath = in.readString();
        this.orgPath = in.readString();
        this.vocalremovePath = in.readString();
        this.audioPath = in.readString();

        // The list is rebuilt through DubbingSubtitleListEntity.CREATOR, and a null list is read
        // back as null.
        this.dubbingSubtitleList = in.createTypedArrayList(DubbingSubtitleListEntity.CREATOR);
        this.saveOrgPath = in.readString();
        this.saveToDrySoundPath = in.readString();
        this.saveComposePath = in.readString();

        this.free = in.readInt();
    }

    public static final Creator<VideoDubbingInfoEntity> CREATOR
            = new Creator<VideoDubbingInfoEntity>() {
        @Override
        public VideoDubbingInfoEntity createFromParcel(Parcel source) {
            return new VideoDubbingInfoEntity(source);
        }

        @Override
        public VideoDubbingInfoEntity[] newArray(int size) {
            return new VideoDubbingInfoEntity[size];
        }
    };
}
