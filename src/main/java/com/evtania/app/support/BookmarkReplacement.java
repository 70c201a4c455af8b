/*
 * Holds a bookmark name and the text that replaces it, and carries the pair across processes as a
 * Parcelable or through data streams. The two fields are always written and read in the same
 * order, name then replacement, in both formats.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BookmarkReplacement implements Parcelable {
    private String bookmarkName;
    private String replacement;

    /**
     * 书签名称和替代值，为了简化部分文档编辑功能方法接口，简化了名称类型
     * @param bookmarkName 书签名称
     * @param replacement 替代值
     */
    public BookmarkReplacement(String bookmarkName, String replacement) {
        this.bookmarkName = bookmarkName;
        this.replacement = replacement;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads the name first and the
        // replacement second.
        dest.writeString(bookmarkName);
        dest.writeString(replacement);
    }

    public static final Parcelable.Creator<BookmarkReplacement> CREATOR = new Parcelable.Creator<BookmarkReplacement>() {

        @Override
        public BookmarkReplacement createFromParcel(Parcel source) {
            return new BookmarkReplacement(source);
        }

        @Override
        public BookmarkReplacement[] newArray(int size) {
            return new BookmarkReplacement[size];
        }
    };

    /**
     * writeUTF throws on a null field, and also on a string whose encoded form exceeds 65535
     * bytes, so both values must be set before writing.
     */
    public void write(DataOutputStream dest) throws IOException {
        dest.writeUTF(bookmarkName);
        dest.writeUTF(replacement);
    }

    public static BookmarkReplacement read(DataInputStream in) throws IOException {
        // Uses the no-argument constructor and fills the fields straight from the stream, in the
        // order write produced.
        BookmarkReplacement bookmarkReplacement = new BookmarkReplacement();
        bookmarkReplacement.bookmarkName = in.readUTF();
        bookmarkReplacement.replacement = in.readUTF();
        return bookmarkReplacement;
    }

    /**
     * Needed by read, which builds an empty instance before filling its fields.
     */
    public BookmarkReplacement() {
    }

    /**
     * Used by CREATOR; unlike the stream form, this path accepts null strings.
     */
    protected BookmarkReplacement(Parcel in) {
        bookmarkName = in.readString();
        replacement = in.readString();
    }

    @Override
    public String toString() {
        return "BookmarkReplacement{" +
                "bookmarkName='" + bookmarkName + '\'' +
                ", replacement='" + replacement + '\'' +
                '}';
    }
}
