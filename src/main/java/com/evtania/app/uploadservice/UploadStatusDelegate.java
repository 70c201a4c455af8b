package com.evtania.app.uploadservice;

/**
 * Progress and outcome of one upload, called on the main thread.
 * (Relocated from Android Upload Service 2.x, reduced to the members this project calls.)
 */
public interface UploadStatusDelegate {

    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
