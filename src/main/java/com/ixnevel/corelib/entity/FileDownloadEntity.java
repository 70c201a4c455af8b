/*
 * Describes one file download: a tag, the source URL, the local target path, and a name and
 * extension taken from the URL, plus an int state and two byte counters. The two
 * setFileDownloadInfo overloads fill the same fields from a URL and differ only in how they choose
 * the target directory. getFilesDir returns a storage root and falls back to internal storage. All
 * eight fields go through a Parcel in one fixed order.
 */
package com.ixnevel.corelib.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galnerex.mrouter.core.NativeConfigs;

import java.io.File;

/**
 * description:   文件下载
 */
public class FileDownloadEntity implements Parcelable {

    public int fileState;
    public String fileTag;
    public String fileUrl;
    public String filePath;
    public String fileName;
    /**
     * 扩展名
     */
    public String fileType;
    public long soFarBytes;
    public long totalBytes;




    public void setFileDownloadInfo(Context context, String fileTag, String fileUrl) {
        String fileType = "";
        String fileName = "";

        // The extension is the text after the last dot of the whole URL, so a URL with no dot
        // gives the full URL as its type.
        String[] stringTypes = fileUrl.split("\\.");
        fileType = stringTypes[stringTypes.length - 1];
        String[] stringNames = fileUrl.split("/");
        fileName = stringNames[stringNames.length - 1];

        this.fileTag = fileTag;
        this.fileUrl = fileUrl;
        this.fileType = fileType;
        this.fileName = fileName;


        // An empty URL still sets the tag, the URL and an empty type and name, because splitting
        // an empty string gives one empty element. filePath keeps its previous value.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        this.filePath = NativeConfigs.getDownLoadPath(context) + "/" + fileName;
    }

    /**
     * 设置文件下载信息
     *
     * @param context
     * @param fileTag    标示
     * @param fileUrl    下载Url
     * @param dirRootPth 自定义文件保持目录
     */
    public void setFileDownloadInfo(Context context, String fileTag, String fileUrl, String dirRootPth) {
        String fileType = "";
        String fileName = "";

        String[] stringTypes = fileUrl.split("\\.");
        fileType = stringTypes[stringTypes.length - 1];
        String[] stringNames = fileUrl.split("/");
        fileName = stringNames[stringNames.length - 1];

        this.fileTag = fileTag;
        this.fileUrl = fileUrl;
        this.fileType = fileType;
        this.fileName = fileName;


        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // No separator is added here, so dirRootPth must already end with one, as in '/data/dl/'
        // plus 'b.mp4'.
        this.filePath = dirRootPth + fileName;
    }


    /**
     * Prefers the app-specific external files directory and falls back to the internal files
     * directory when that one is null (storage unavailable) or does not exist on disk.
     */
    public static File getFilesDir(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null || !root.exists()) {
            root = context.getFilesDir();
        }
        return root;
    }


    public FileDownloadEntity() {
    }


    @Override
    public String toString() {
        return "FileDownloadEntity{" +
                "fileState=" + fileState +
                ", fileTag=" + fileTag +
                ", fileUrl='" + fileUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", soFarBytes=" + soFarBytes +
                ", totalBytes=" + totalBytes +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor field for field, because a mismatch
        // shifts every later value. Ints, strings and longs are mixed here, so each position must
        // also keep its type.
        dest.writeInt(this.fileState);
        dest.writeString(this.fileTag);
        dest.writeString(this.fileUrl);
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
        dest.writeString(this.fileType);
        dest.writeLong(this.soFarBytes);
        dest.writeLong(this.totalBytes);
    }

    protected FileDownloadEntity(Parcel in) {
        this.fileState = in.readInt();
        this.fileTag = in.readString();
        this.fileUrl = in.readString();
        this.filePath = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        this.soFarBytes = in.readLong();
        this.totalBytes = in.readLong();
    }

    public static final Parcelable.Creator<FileDownloadEntity> CREATOR = new Parcelable.Creator<FileDownloadEntity>() {
        @Override
        public FileDownloadEntity createFromParcel(Parcel source) {
            return new FileDownloadEntity(source);
        }

        @Override
        public FileDownloadEntity[] newArray(int size) {
            return new FileDownloadEntity[size];
        }
    };
}
