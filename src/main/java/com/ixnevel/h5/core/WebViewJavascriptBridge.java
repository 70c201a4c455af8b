/*
 * A singleton bridge whose @JavascriptInterface methods are called from page JavaScript and relay
 * those calls to native listeners. Void methods log the call and pass their arguments unchanged to
 * each registered JsNativeCallBack, covering recording, playback, navigation, downloads, storage,
 * network checks and payments. String methods only log and hand their argument straight back, so
 * each acts as an echo the page can call with a value. Listeners are added and removed through
 * regist and unregist. Their shared list is iterated on whatever thread WebView uses for
 * JavaScript calls.
 */
package com.ixnevel.h5.core;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixnevel.h5.callback.JsNativeCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * js java交互
 */

public class WebViewJavascriptBridge {

    private static final String TAG = "WebViewJavascriptBridge";
    /**
     * Created lazily by the first getInstance call.
     */
    private static WebViewJavascriptBridge sJsBridge;

    private WebViewJavascriptBridge() {
    }

    public static WebViewJavascriptBridge getInstance() {
        if (sJsBridge == null) sJsBridge = new WebViewJavascriptBridge();
        return sJsBridge;
    }

    /*js回掉*/
    public static final String JsBridgeName = "commentFun";
    /**
     * These names are exposed as constants for code outside this class; nothing in this class
     * reads them.
     */
    public static final String BRIDGE_NAME = "WebNativeBridge";

    /**
     * A copy-on-write list lets JavaScript calls, which WebView delivers on a background thread,
     * iterate while another thread registers or unregisters; each loop sees a snapshot taken when
     * it starts.
     */
    private List<JsNativeCallBack> mCallBacks = new CopyOnWriteArrayList<>();

    /*与底层交互*/
    public void regist(JsNativeCallBack callback) {//注册
        mCallBacks.add(callback);
    }

    public void unregist(JsNativeCallBack callback) {//注销
        mCallBacks.remove(callback);
    }

    /**
     * Forwards the reference text unchanged; with no listener registered, the call only logs.
     */
    @JavascriptInterface
    public void startRecord(String answer) {//开始录音
        Log.w(TAG, "startRecord: " + answer);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.startRecordEvent(answer);
        }
    }

    @JavascriptInterface
    public void stopRecord() {//结束录音
        Log.w(TAG, "stopRecord");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.stopRecordEvent();
        }
    }

    @JavascriptInterface
    public void cancelRecord() {//取消录音
        Log.w(TAG, "cancelRecord");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.cancelRecordEvent();
        }
    }

    /**
     * Returns its argument unchanged after logging; nothing is forwarded to listeners.
     */
    @JavascriptInterface
    public String getResultFromNative(String answer) {
        Log.w(TAG, "getResultFromNative");
        return answer;
    }

    /**
     * Logs both values but hands back only the code; msg goes no further.
     */
    @JavascriptInterface
    public String onError(String code, String msg) {
        Log.w(TAG, "onError code: " + code + "  msg: " + msg);
        return code;
    }

    @JavascriptInterface
    public void backToWorkListPage(String url) {
        Log.w(TAG, "backToWorkListPage: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.backPageEvent(url);
        }
    }

    /**
     * Unlike its neighbours, this call writes no log before notifying listeners.
     */
    @JavascriptInterface
    public void clickHomepageBack() {
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.clickHomepageBackEvent();
        }
    }

    /**
     * pos is passed through as is; nothing here checks its range.
     */
    @JavascriptInterface
    public void enterToDetailsPage(String url, int pos) {
        Log.w(TAG, "enterToDetailsPage: " + url + " flag: " + pos);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.enterPageEvent(url, pos);
        }
    }

    @JavascriptInterface
    public void tokenTimeOut() {
        Log.w(TAG, "tokenTimeOut");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.tokenOutTimeEvent();
        }
    }


    /**
     * Playback requests are only forwarded; this class does not play audio itself.
     */
    @JavascriptInterface
    public void newPlayRecord(String url) {
        Log.w(TAG, "newPlayRecord: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.playRecordEvent(url);
        }
    }

    @JavascriptInterface
    public void pauseRecord() {
        Log.w(TAG, "pauseRecord");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.pauseRecordEvent();
        }
    }

    /**
     * Like the other get...FromNative methods below, this returns its argument unchanged, so the
     * page gets back exactly the string it passed.
     */
    @JavascriptInterface
    public String getDurationFromNative(String ms) {
        Log.w(TAG, "getDurationFromNative: " + ms);
        return ms;
    }

    @JavascriptInterface
    public String getIsFinishedFromNative(String call) {
        Log.w(TAG, "getIsFinishedFromNative: " + call);
        return call;
    }

    @JavascriptInterface
    public String getDownloadUrlsFromNative(String res) {
        Log.w(TAG, "getDownloadUrlsFromNative: " + res);
        return res;
    }

    /**
     * urls arrives as one string and is forwarded unparsed, so any splitting is up to the
     * listeners.
     */
    @JavascriptInterface
    public void downloadUrls(String urls) {
        Log.w(TAG, "downloadUrls: " + urls);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.downloadUrlsEvent(urls);
        }
    }

    @JavascriptInterface
    public void isDownLoad(String url) {
        Log.w(TAG, "isDownLoad: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.checkIsDownloadEvent(url);
        }
    }

    @JavascriptInterface
    public String getIsDownLoadFromNative(String res) {
        Log.w(TAG, "getIsDownLoadFromNative: " + res);
        return res;
    }

    /**
     * The check itself happens in the listeners; this call carries no data in or out.
     */
    @JavascriptInterface
    public void isWifi() {
        Log.w(TAG, "isWifi");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.wifiConnectEvent();
        }
    }

    @JavascriptInterface
    public String getIsWifiFromNative(String res) {
        Log.w(TAG, "getIsWifiFromNative: " + res);
        return res;
    }

    @JavascriptInterface
    public void isRamFull() {
        Log.w(TAG, "isRamFull");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.ramSizeEvent();
        }
    }

    @JavascriptInterface
    public String getIsRamFullFromNative(String res) {
        Log.w(TAG, "getIsRamFullFromNative: " + res);
        return res;
    }

    @JavascriptInterface
    public void clearRam() {
        Log.w(TAG, "clearRam");
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.clearRamEvent();
        }
    }

    /**
     * The payment calls here and below forward the page-supplied string unchanged to each
     * listener.
     */
    @JavascriptInterface
    public void payMoneyFromNative(String url) {
        Log.w(TAG, "payMoneyFromNative: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.enterPaymentEvent(url);
        }
    }

    @JavascriptInterface
    public void wxPayActio(String url) {
        Log.w(TAG, "wxPayActio: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.wxPayActionEvent(url);
        }
    }

    @JavascriptInterface
    public void aliPayAction(String url) {
        Log.w(TAG, "aliPayAction: " + url);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.aliPayActionEvent(url);
        }
    }

    /**
     * All three strings are forwarded, but only the first is written to the log.
     */
    @JavascriptInterface
    public void homeToExam(String url1, String url2, String url3) {
        Log.w(TAG, "homeToExam paperId: " + url1);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.homeToExamEvent(url1, url2, url3);
        }
    }

    @JavascriptInterface
    public void homeToExamDetails(String url1, String url2) {
        Log.w(TAG, "homeToExamDetails paperId: " + url1 + "  resultId: " + url2);
        for (JsNativeCallBack jsNativeCallBack : mCallBacks) {
            jsNativeCallBack.homeToExamDetailsEvent(url1, url2);
        }
    }
}
