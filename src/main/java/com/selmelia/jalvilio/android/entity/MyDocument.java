/*
 * Serializable holder for one file in the user's documents, with ids, name, path, size, type and
 * creation time, each behind a plain getter and setter with no logic.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 我的文档中的一个文件
 */
public class MyDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Main id of the file; it is kept apart from idForDelete, so callers must pick the right id
     * for each operation.
     */
    private String id;

    /** 删除时使用的id */
    private String idForDelete;

    private String fileName;

    private String filePath;

    /**
     * Stored as text, so it is shown or passed on as given and never summed or compared
     * numerically here.
     */
    private String fileSize;

    /** 文件类型，见DocumentTypeEnums */
    private int fileType;

    /**
     * Null until set; no default time is filled in.
     */
    private Date creationTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdForDelete() {
        return idForDelete;
    }

    public void setIdForDelete(String idForDelete) {
        this.idForDelete = idForDelete;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

}
