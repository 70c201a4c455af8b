/*
 * Holds the upload notification's icon, texts, clear and ring-tone flags, and click intent. Each
 * setter stores its value without checks and returns this so calls can chain. Each getter returns
 * the current value, or the field's default when the value was never set.
 */
package com.evtania.app.uploadservice;

import android.content.Intent;

/**
 * How the upload notification looks and behaves.
 */
public class UploadNotificationConfig {

    /**
     * The defaults are the platform's upload menu icon and fixed English texts. Passing null to a
     * setter replaces them with null.
     */
    private int iconResourceID = android.R.drawable.ic_menu_upload;
    private String title = "File Upload";
    private String inProgress = "Uploading";
    private String completed = "Upload completed";
    private String error = "Error during upload";
    /**
     * Both clear flags start false, while the ring tone starts enabled.
     */
    private boolean autoClearOnSuccess;
    private boolean clearOnAction;
    private boolean ringToneEnabled = true;
    /**
     * Stays null unless setClickIntent is called.
     */
    private Intent clickIntent;

    public UploadNotificationConfig setIcon(int resourceID) {
        this.iconResourceID = resourceID;
        return this;
    }

    public UploadNotificationConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public UploadNotificationConfig setInProgressMessage(String message) {
        this.inProgress = message;
        return this;
    }

    public UploadNotificationConfig setCompletedMessage(String message) {
        this.completed = message;
        return this;
    }

    public UploadNotificationConfig setErrorMessage(String message) {
        this.error = message;
        return this;
    }

    public UploadNotificationConfig setAutoClearOnSuccess(boolean clear) {
        this.autoClearOnSuccess = clear;
        return this;
    }

    public UploadNotificationConfig setClearOnAction(boolean clear) {
        this.clearOnAction = clear;
        return this;
    }

    public UploadNotificationConfig setRingToneEnabled(boolean enabled) {
        this.ringToneEnabled = enabled;
        return this;
    }

    /**
     * The intent reference is stored as given, not copied, so later changes to that Intent show
     * through getClickIntent.
     */
    public UploadNotificationConfig setClickIntent(Intent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    public int getIconResourceID() {
        return iconResourceID;
    }

    public String getTitle() {
        return title;
    }

    public String getInProgress() {
        return inProgress;
    }

    public String getCompleted() {
        return completed;
    }

    public String getError() {
        return error;
    }

    public boolean isAutoClearOnSuccess() {
        return autoClearOnSuccess;
    }

    public boolean isClearOnAction() {
        return clearOnAction;
    }

    public boolean isRingToneEnabled() {
        return ringToneEnabled;
    }

    public Intent getClickIntent() {
        return clickIntent;
    }
}
