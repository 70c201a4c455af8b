package com.evtania.app.downloader;

/**
 * Progress and outcome of one download. Called on the main thread.
 * (Relocated from ThinDownloadManager, reduced to the members this project calls.)
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
