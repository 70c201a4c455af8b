package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of a document's bookmarks, sent back from the WPS document service.
 */
public class BookmarkList implements Parcelable {

    private List<String> list = new ArrayList<String>();

    public BookmarkList() {
    }

    protected BookmarkList(Parcel in) {
        list = in.createStringArrayList();
    }

    /**
     * @return the bookmark names, never null
     */
    public List<String> getList() {
        return list;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setList(List<String> list) {
        this.list = list == null ? new ArrayList<String>() : list;
    }

    public static final Creator<BookmarkList> CREATOR = new Creator<BookmarkList>() {
        @Override
        public BookmarkList createFromParcel(Parcel in) {
            return new BookmarkList(in);
        }

        @Override
        public BookmarkList[] newArray(int size) {
            return new BookmarkList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(list);
    }
}
