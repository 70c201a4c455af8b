/*
 * Base of the fluent upload builders. B is the concrete subclass, so inherited setters return it
 * through self() and calls keep chaining. The constructor rejects a null context or an empty URL
 * and gives the params a fresh random id. startUpload then requires at least one file, asks the
 * subclass for its task and queues that task with UploadService.
 */
package com.evtania.app.uploadservice;

import android.content.Context;

import java.util.UUID;

/**
 * Common settings of an upload request; {@link #startUpload()} hands the task to
 * {@link UploadService}.
 */
public abstract class UploadRequest<B extends UploadRequest<B>> {

    protected final Context context;
    protected final UploadTaskParameters params = new UploadTaskParameters();
    protected UploadNotificationConfig notificationConfig;
    protected UploadStatusDelegate delegate;

    protected UploadRequest(Context context, String serverUrl) {
        if (context == null) {
            throw new IllegalArgumentException("Context MUST not be null!");
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new IllegalArgumentException("Server URL cannot be null or empty");
        }
        this.context = context;
        params.id = UUID.randomUUID().toString();
        params.serverUrl = serverUrl;
    }

    /**
     * The cast holds only when a subclass names itself as B, as MultipartUploadRequest does.
     */
    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return self();
    }

    public B setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDelete) {
        params.autoDeleteSuccessfullyUploadedFiles = autoDelete;
        return self();
    }

    public B setMaxRetries(int maxRetries) {
        // Negative counts are clamped, so setMaxRetries(-3) stores 0.
        params.maxRetries = Math.max(0, maxRetries);
        return self();
    }

    public B setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return self();
    }

    public UploadTaskParameters getParams() {
        return params;
    }

    protected abstract UploadTask createTask();

    /**
     * Queues the upload.
     *
     * @return the upload's id
     */
    public String startUpload() {
        // This check runs before createTask, so an empty request builds no task.
        if (params.getFiles().isEmpty()) {
            throw new IllegalArgumentException("You have to add at least one file to upload");
        }
        UploadService.enqueue(context, createTask());
        return params.id;
    }
}
