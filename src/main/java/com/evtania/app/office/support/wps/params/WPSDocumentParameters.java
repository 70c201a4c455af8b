/*
 * Abstract base for document-opening options. It holds a unique identifier and a flag for alerting
 * when an upload fails, along with string values that name open modes.
 */
package com.evtania.app.office.support.wps.params;

public abstract class WPSDocumentParameters {

    /**
     * OPEN_IN_HAND_SIGNATURE and EDIT_MODE hold the same string "EditMode", so a comparison
     * against one also matches the other.
     */
    public static final String SAVE_ONLY = "SaveOnly";

    /**
     * 只读打开
     */
    public static final String OPEN_IN_READONLY = "ReadOnly";


    /**
     * 阅读器打开
     */
    public static final String OPEN_IN_READ = "ReadMode";

    /**
     * 手写批注
     */
    public static final String OPEN_IN_HAND_SIGNATURE = "EditMode";

    /**
     * 正常编辑-全功能
     */
    public static final String OPEN_IN_NORMAL = "Normal";

    /**
     * 编辑功能参数
     */
    public static final String EDIT_MODE = "EditMode";

    /**
     * UNIQUE ID
     */
    protected String uniqueIdentifier;

    /**
     * 是否提示上传失败
     */
    private boolean alertOnUploadFailed;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * The field is never initialised, so this returns false until setAlertOnUploadFailed(true) is
     * called.
     */
    public boolean shouldAlertOnUploadFailed() {
        return alertOnUploadFailed;
    }

    /**
     * Set whether failed file upload should alert.
     */
    public void setAlertOnUploadFailed(boolean alert) {
        this.alertOnUploadFailed = alert;
    }

}
