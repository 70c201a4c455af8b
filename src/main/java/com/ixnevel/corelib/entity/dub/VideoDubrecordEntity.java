/*
 * Holds one dubbing record: id, title, average score, creation time as text, and a free flag. It
 * passes between components as a Parcelable. The four strings are written in declaration order,
 * followed by the int, and the Parcel constructor reads the same sequence.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配音记录
 */

public class VideoDubrecordEntity implements Parcelable {
    public String id;
    public String title;
    public String average;
    public String created;
    public int free;

    @Override
    public String toString() {
        return "VideoDubrecordEntity{"
                + "id='" + id + '\''
                + ", title='" + title + '\''
                + ", average='" + average + '\''
                + ", created='" + created + '\''
                + ", free=" + free
                + '}';
    }

    public VideoDubrecordEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.average);
        dest.writeString(this.created);
        // The int goes after all the strings. Reading it any earlier in the constructor would take
        // string data as the number and shift every later field.
        dest.writeInt(this.free);
    }

    protected VideoDubrecordEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.average = in.readString();
        this.created = in.readString();
        this.free = in.readInt();
    }

    public static final Parcelable.Creator<VideoDubrecordEntity> CREATOR = new Parcelable.Creator<VideoDubrecordEntity>() {
        @Override
        public VideoDubrecordEntity createFromParcel(Parcel source) {
            return new VideoDubrecordEntity(source);
        }

        @Override
        public VideoDubrecordEntity[] newArray(int size) {
            return new VideoDubrecordEntity[size];
        }
    };
}
