/*
 * Declares the native handlers that page JavaScript calls, covering recording, page entry and
 * exit, exams, downloads, payment strings, token expiry, memory size and clearing, and wifi. The
 * methods return void, so each handler sends any result back by its own means.
 */
package com.ixnevel.h5.callback;

/**
 * 功能：js访问Native回调
 */

public interface JsNativeCallBack {
    void ramSizeEvent();

    void clearRamEvent();

    void enterPageEvent(String pageName, int isRecall);

    void enterPaymentEvent(String info);

    void playRecordEvent(String url);

    void cancelRecordEvent();

    void startRecordEvent(String url);

    void pauseRecordEvent();

    void stopRecordEvent();

    void clickHomepageBackEvent();

    void homeToExamEvent(String examId, String answerId, String extras);

    void homeToExamDetailsEvent(String examId, String answerId);

    void backPageEvent(String pageName);

    void downloadUrlsEvent(String urls);

    void checkIsDownloadEvent(String url);

    void tokenOutTimeEvent();

    void aliPayActionEvent(String aliPayString);

    void wxPayActionEvent(String wxPayString);

    void wifiConnectEvent();
}
