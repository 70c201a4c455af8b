package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixnevel.corelib.entity.TopicListEntity;

import java.util.List;

/**
 * 视频字幕实体
 * video_key : 1_1513652334_139
 * title : Christmas and the Holiday Season Around The World
 * video_desc : If you're feeling stressed out this holiday season, maybe it is time to get some perspective - and what better way to do that than to look at what the holidays are like around the world? Every culture has their own holiday traditions, whether it involves grumpy goats or tamales. Learn about some holidays in Japan, Russia, the U.S.,
 * topic_list : [{"topic_name":"Family Literacy","topic_id":"79"},{"topic_name":"Cultural Excitement","topic_id":"126"}]
 * speed : 2
 * duration : "2.30"
 * org_path : peiyin/vocalremove/2017/12/22415a3a33642.mp3
 * imgpath : peiyin/video/2017/12/084994a343cd5.jpg
 */
public class VideoInfoEntity implements Parcelable {
    /**
     * 视频唯一标识
     */
    @SerializedName("video_key")
    public String videoKey;

    /**
     * 视频标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 视频描述
     */
    @SerializedName("video_desc")
    public String videoDesc;

    /**
     * 所属话题
     */
    @SerializedName("topic_list")
    public List<TopicListEntity> topicList;

    /**
     * 语速
     */
    @SerializedName("speed")
    public String speed;

    /**
     * 视频时长，单位分钟
     */
    @SerializedName("duration")
    public String duration;

    /**
     * 原音频地址
     */
    @SerializedName("org_path")
    public String orgPath;

    /**
     * 视频首图地址
     */
    @SerializedName("imgpath")
    public String imgpath;

    @Override
    public String toString() {
        return "VideoInfoEntity{"
                + "videoKey='" + videoKey + '\''
                + ", title='" + title + '\''
                + ", videoDesc='" + videoDesc + '\''
                + ", topicList=" + topicList
                + ", speed='" + speed + '\''
                + ", duration=" + duration
                + ", orgPath='" + orgPath + '\''
                + ", imgpath='" + imgpath + '\''
                + '}';
    }

    public VideoInfoEntity() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoKey);
        dest.writeString(this.title);
        dest.writeString(this.videoDesc);
        // The topic list is written between videoDesc and speed. The Parcel constructor reads it
        // at the same point.
        dest.writeTypedList(this.topicList);
        dest.writeString(this.speed);
        dest.writeString(this.duration);
        dest.writeString(this.orgPath);
        dest.writeString(this.imgpath);
    }

    protected VideoInfoEntity(Parcel in) {
        this.videoKey = in.readString();
        this.title = in.readString();
        this.videoDesc = in.readString();
        // Topics are rebuilt through TopicListEntity.CREATOR. A null list comes back as null, not
        // empty.
        this.topicList = in.createTypedArrayList(TopicListEntity.CREATOR);
        this.speed = in.readString();
        // duration is kept as a string, for example "2.30", so no numeric conversion happens on
        // either side of the parcel.
        this.duration = in.readString();
        this.orgPath = in.readString();
        this.imgpath = in.readString();
    }

    public static final Creator<VideoInfoEntity> CREATOR = new Creator<VideoInfoEntity>() {
        @Override
        public VideoInfoEntity createFromParcel(Parcel source) {
            return new VideoInfoEntity(source);
        }

        @Override
        public VideoInfoEntity[] newArray(int size) {
            return new VideoInfoEntity[size];
        }
    };
}
