/*
 * Holds one selectable popup entry with an id, a title, a selected flag and an optional list of
 * child entries of the same type, and makes the whole tree Parcelable so it can pass through a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * CREATOR rebuilds each nested child by calling back into that constructor.
 */
package com.example.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PopupEntity implements Parcelable {
    /**
     * id
     */
    public String id;
    /**
     * 标题
     */
    public String title;
    /**
     * 是否选中
     */
    public boolean isSelect;
    /**
     * 二级数据
     */
    public List<PopupEntity> twoDatas;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.twoDatas);
    }

    public PopupEntity() {
    }

    protected PopupEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.isSelect = in.readByte() != 0;
        this.twoDatas = in.createTypedArrayList(PopupEntity.CREATOR);
    }

    public static final Parcelable.Creator<PopupEntity> CREATOR = new Parcelable.Creator<PopupEntity>() {
        @Override
        public PopupEntity createFromParcel(Parcel source) {
            return new PopupEntity(source);
        }

        @Override
        public PopupEntity[] newArray(int size) {
            return new PopupEntity[size];
        }
    };

    @Override
    public String toString() {
        return "PopupEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", isSelect=" + isSelect +
                ", twoDatas=" + twoDatas +
                '}';
    }
}
