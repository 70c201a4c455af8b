package com.evtania.app.downloader;

import android.net.Uri;

/**
 * One file download: source URI, destination file URI, priority, retry rule and listener.
 * (Relocated from ThinDownloadManager, reduced to the members this project calls.)
 */
public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final Uri uri;
    private Uri destinationURI;
    private Priority priority = Priority.NORMAL;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListener listener;
    private int downloadId;
    private volatile int downloadState;
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    public Priority getPriority() {
        return priority;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public DownloadStatusListener getDownloadListener() {
        return listener;
    }

    int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    int getDownloadState() {
        return downloadState;
    }

    void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        cancelled = true;
    }
}
