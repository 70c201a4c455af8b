/*
 * Holds one option of a choice question: its name, answer text, picture reference and whether it
 * is selected. Each field is parcelled in turn, so the selection state survives being passed
 * between Android components.
 */
package com.ixnevel.mockexam.entity.choice;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoiceItemEntity implements Parcelable {
    public String name;
    /**
     * Starts as an empty string for objects made with the no-arg constructor. The Parcel
     * constructor replaces it with whatever the sender wrote, which may be null.
     */
    public String answer = "";
    public String pic;
    public boolean isSelect;

    public ChoiceItemEntity() {
    }

    @Override public String toString() {
        return "ChoiceItemEntity{" +
            "name='" + name + '\'' +
            ", answer='" + answer + '\'' +
            ", pic='" + pic + '\'' +
            ", isSelect=" + isSelect +
            '}';
    }

    protected ChoiceItemEntity(Parcel in) {
        this.name = in.readString();
        this.answer = in.readString();
        this.pic = in.readString();
        // The flag travels as a single byte: writeToParcel sends 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        this.isSelect = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.answer);
        dest.writeString(this.pic);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ChoiceItemEntity> CREATOR =
        new Parcelable.Creator<ChoiceItemEntity>() {
            @Override public ChoiceItemEntity createFromParcel(Parcel source) {
                return new ChoiceItemEntity(source);
            }

            @Override public ChoiceItemEntity[] newArray(int size) {
                return new ChoiceItemEntity[size];
            }
        };
}
