/*
 * Carries one choice question (an id, a title and its list of ChoiceItemEntity options) as an
 * Android Parcelable. writeToParcel and the Parcel constructor move the three fields in the same
 * order, and CREATOR is the entry point the platform calls to rebuild the object.
 */
package com.ixnevel.mockexam.entity.choice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChoiceEntity implements Parcelable {
    public String id;

    public String title;

    /** 选择题答案体 */
    public List<ChoiceItemEntity> choiceItems;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        // A null list is written as a marker, and createTypedArrayList reads that marker back as
        // null. An absent option list therefore stays null instead of becoming empty, so readers
        // must check for null.
        dest.writeTypedList(this.choiceItems);
    }

    public ChoiceEntity() {
    }

    protected ChoiceEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.choiceItems = in.createTypedArrayList(ChoiceItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<ChoiceEntity> CREATOR =
        new Parcelable.Creator<ChoiceEntity>() {
            @Override public ChoiceEntity createFromParcel(Parcel source) {
                return new ChoiceEntity(source);
            }

            @Override public ChoiceEntity[] newArray(int size) {
                return new ChoiceEntity[size];
            }
        };

    @Override public String toString() {
        return "ChoiceEntity{" +
            "id='" + id + '\'' +
            ", title='" + title + '\'' +
            ", choiceItems=" + choiceItems +
            '}';
    }
}
