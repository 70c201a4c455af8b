/*
 * Serializable description of an available app version, with a version name, an internal number,
 * notes, a download URL and a force flag, each with plain getters and setters.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 版本名 */
    private String versionNo;

    /** 内部版本号 */
    private int innerVerNo;

    /** 更新说明 */
    private String content;

    /**
     * Download link as text; null until set.
     */
    private String downloadUrl;

    /** 是否强制更新 */
    private boolean needUpdate;

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * Internal number as an int that reads 0 until set; being numeric, it can be ordered, unlike
     * the versionNo string.
     */
    public int getInnerVerNo() {
        return innerVerNo;
    }

    public void setInnerVerNo(int innerVerNo) {
        this.innerVerNo = innerVerNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * False unless set, since the boolean field has no initializer.
     */
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

}
