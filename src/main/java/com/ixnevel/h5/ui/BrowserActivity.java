/*
 * Hosts an H5 page in a WebView and serves the page's native requests: recording and scoring
 * speech, playing recordings, downloading audio, and reporting Wi-Fi, storage and file state. The
 * page calls in through the singleton WebViewJavascriptBridge, which forwards each request to this
 * activity as a JsNativeCallBack method. Results go back into the page as "javascript:" URLs that
 * call commentFun or nativeFun functions. The engine, player and download manager report back
 * through the other callback interfaces, and most of these hand off to the UI thread before
 * touching mBrowserWebView. onCreate sets mRecordDownloadPath and registers this with the engine,
 * recorder and bridge, and onDestroy removes those registrations.
 */
package com.ixnevel.h5.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.constraint.ResultBody;
import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.CountlyUtils;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.h5.R;
import com.ixnevel.h5.callback.AudioStateCallback;
import com.ixnevel.h5.callback.DownlodCallBack;
import com.ixnevel.h5.callback.JsNativeCallBack;
import com.ixnevel.h5.core.AudioRecorder;
import com.ixnevel.h5.core.EngineManager;
import com.ixnevel.h5.core.WebViewJavascriptBridge;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.xs.utils.AiUtil;
import com.xs.utils.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so other modules open it by route and pass the page
 * address as the "URL" extra.
 */
@Route(path = "/h5/activity_browser")
public class BrowserActivity extends Activity implements JsNativeCallBack,
        EngineManager.SingCallBack,
        DownlodCallBack,
        DownLoadeManagerNew.OnDownLoadCallback,
        AudioStateCallback {
    private final static String TAG = "BrowserActivity";
    /**
     * Tag that marks the single-file downloads started by playMP3, so the download callbacks can
     * tell them apart from H5 batch downloads, which are tagged with the page's "type" value.
     */
    private final static String TAG_INFO_DOWN = "-AC32DS43_00000";
    /**
     * Speech engine: recording requests go to it, and scoring results come back through OnResult
     * and onEnd.
     */
    private EngineManager mEngineManager;
    private WebView mBrowserWebView;
    private LinearLayout mRootWebViewLayout;
    /**
     * Player singleton, shared by every holder, so this activity must unregister itself in
     * onDestroy.
     */
    private AudioRecorder mAudioRecorder;

    private DownLoadeManagerNew mDownLoadeManager;

    /**
     * Directory for downloaded recordings; a file's local path is this directory, "/", and the
     * last segment of its URL.
     */
    public String mRecordDownloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        setContentView(R.layout.activity_browser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before initWebView loads the page, so bridge requests that build paths from it never
        // see it unset.
        mRecordDownloadPath = NativeConfigs.getRecordDownloadPath(this);

        initOther();
        initWebView(url);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in doNext, or the denial toast is never shown.
            ActivityCompat.requestPermissions(BrowserActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    private void initOther() {
        mEngineManager = new EngineManager(this);
        // The callback is added before initEngine, so this activity is already listening when the
        // engine starts.
        mEngineManager.addSingCallBack(this);
        mEngineManager.initEngine();
        //录音 单例
        mAudioRecorder = AudioRecorder.GetInstance();
        mAudioRecorder.regist(this);

        mDownLoadeManager = new DownLoadeManagerNew(this);
    }


    /**
     * Init WebView
     */
    private void initWebView(String url) {
        WebViewJavascriptBridge javaBridge = WebViewJavascriptBridge.getInstance();
        // Makes this activity the handler for the bridge singleton; the page reaches the bridge as
        // window.WebNativeBridge, the name given below.
        javaBridge.regist(this);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRootWebViewLayout = (LinearLayout) this.findViewById(R.id.line_browser);
        // Clears any children from the layout, so the new WebView becomes its only child.
        mRootWebViewLayout.removeAllViews();
        mBrowserWebView = new WebView(this);
        mBrowserWebView.setLayoutParams(webParams);
        // The page and its resources are always fetched from the network and never taken from the
        // WebView cache.
        mBrowserWebView.getSettings()
                .setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持javascript
        mBrowserWebView.getSettings().setJavaScriptEnabled(true);
        mBrowserWebView.addJavascriptInterface(javaBridge, "WebNativeBridge");
        mBrowserWebView.loadUrl(url);
        mBrowserWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Copies the page's console output, with source and line, into logcat for
                // debugging H5 code.
                Log.w("webview---------", "mBrowserWebView: " + String.valueOf(mBrowserWebView) + "  msg: " + message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }
        });
        mRootWebViewLayout.addView(mBrowserWebView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * 权限回调方法
     */
    private void doNext(int requestCode, int[] grantResults) {
        // An empty grant array means the request was interrupted; nothing is done then, and
        // nothing is done when the permission is granted.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                ToastUtils.showLong(this, "禁止'录音权限'将影响您的使用,请开启");
            }
        }
    }



    /**
     * Tears the WebView down before finishing; the isFinishing check avoids calling finish a
     * second time when the activity is already closing.
     */
    private void closeActivity() {
        clearWebview();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 清楚webview
     */
    private void clearWebview() {

        // The WebView is detached from its parent before destroy, and any exception is swallowed
        // so the activity can still finish.
        try {
            if (mRootWebViewLayout != null) {
                if (mBrowserWebView != null) {
                    mRootWebViewLayout.removeView(mBrowserWebView);
                }
                mRootWebViewLayout.removeAllViews();
            }
            if (mBrowserWebView != null) {
                mBrowserWebView.removeAllViews();
                mBrowserWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back stops any playlist playback and sets the practice refresh flag on H5Fragment. It
        // returns true, so the default back handling does not run as well; the activity is closed
        // here instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mAudioRecorder != null) {
                    mAudioRecorder.onPlayList(false, null);
                }
                H5Fragment.sFlushPractice = true;
                closeActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bridge, player and engine; all three were set in onCreate, so they
        // are non-null here.
        super.onDestroy();
        WebViewJavascriptBridge.getInstance().unregist(this);
        mAudioRecorder.unregist(this);
        mEngineManager.removeSingCallBack(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void startRecordEvent(String value) {
        //开始录音
        runOnUiThread(()->{

            try {
                CountlyUtils.appRecivedAudioRecordRequest(BrowserActivity.this,value);
                // Expects {"refText":..,"coreType":..}; a missing key becomes an empty string.
                // Malformed JSON is only logged, and no recording starts.
                JSONObject startJson = new JSONObject(value);
                String mRetext = startJson.optString("refText");
                String mCoreType = startJson.optString("coreType");

                CountlyUtils.appBeforeAudioRecord(BrowserActivity.this);
                mEngineManager.startRecord(mRetext, mCoreType);
                CountlyUtils.appStartedAudioRecord(BrowserActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    public void stopRecordEvent() {
        //正常停止录音
        runOnUiThread(()->{
            CountlyUtils.appRecivedStopAudioRecordRequest(BrowserActivity.this);
            // Stops capture normally; the score arrives later through OnResult, or as an error
            // through onEnd.
            mEngineManager.stopRecord();
        });
    }

    @Override
    public void cancelRecordEvent() {
        //取消录音
        runOnUiThread(() ->{
            mEngineManager.cancelRecord();


        }) ;

    }

    @Override
    public void backPageEvent(String backUrl) {
        //关闭页面，需要刷新数据
        runOnUiThread(() ->{
            try {
                // Expects {"type":..,"isFlush":..}. For example {"type":"2","isFlush":"1"} sets
                // sFlushPractice and {"type":"1","isFlush":"1"} sets sFlushHomeWork; any isFlush
                // other than "1" closes the page without setting a flag.
                JSONObject startJson = new JSONObject(backUrl);
                String type = startJson.optString("type");
                String isFlush = startJson.optString("isFlush");
                if (isFlush != null && !TextUtils.isEmpty(isFlush) && isFlush.equals("1")) {
                    if (type != null && type.equals("2")) {
                        H5Fragment.sFlushPractice = true;
                    }
                    if (type != null && type.equals("1")) {
                        H5Fragment.sFlushHomeWork = true;
                    }
                }

                // Runs only after the JSON parsed; on malformed input the exception skips it and
                // the page stays open.
                closeActivity();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void enterPageEvent(String nextUrl, int flag) {

    }

    @Override
    public void tokenOutTimeEvent() {
        // Hands the expired token to the app-wide timeout callback if one is configured; unlike
        // most handlers, this one runs on the calling thread.
        if (BuildConfigs.getInstance().getTimeOutCallBack() != null) {
            BuildConfigs.getInstance().getTimeOutCallBack().timeOutCallback();
        }
    }

    @Override
    public void playRecordEvent(String playUrlJson) {
        //播放mp3
        runOnUiThread(()-> {
            if (playUrlJson != null) {
                try {
                    ArrayList<String> urls = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(playUrlJson);
                    // getString throws when "tokenId" is absent, so the request is logged and
                    // dropped and nothing plays.
                    String tokenid = jsonObject.getString("tokenId");
                    JSONArray arrayUrls = jsonObject.getJSONArray("URLs");

                    if (arrayUrls != null) {
                        CountlyUtils.appRecivedAudioPlayRequest(BrowserActivity.this,arrayUrls.toString());
                    }

                    for (int i = 0; i < arrayUrls.length(); i++) {
                        // optString turns a JSON null element into an empty string rather than
                        // failing.
                        urls.add(arrayUrls.optString(i));
                    }

                    playMP3(tokenid, urls);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 播放录音：优先本地录音，其次已下载文件，否则先下载
     */
    private void playMP3(String tokenId, ArrayList<String> urls) {
        // Looks for a file in order: the local recording for the token, then a downloaded copy,
        // then starts a download. An empty or null URL list only shows a toast.
        String recordDownLoadPath;
        if (urls != null && urls.size() != 0) {
            // Tokens "0" and "-1" skip the local lookup. For token "57" the path checked is
            // externalFilesDir + "/record/57.wav", and when that file exists it is played whatever
            // the number of URLs.
            if (tokenId != null && !tokenId.equals("0") && !tokenId.equals("-1")) {
                String recordWavPath = AiUtil.externalFilesDir(this) + "/record/" + tokenId + ".wav";
                if (fileIsExists(recordWavPath)) {
                    //该条本地录音存在！直接传入sdk播放
                    CountlyUtils.appBeforeAudioPlay(BrowserActivity.this,recordWavPath);
                    mAudioRecorder.onPlay(true,recordWavPath);
                    return;
                }
            }

            if(urls.size() == 1) {
                    String downlodFileName = getDownLoadFileName(urls.get(0));
                    recordDownLoadPath = mRecordDownloadPath + "/" + downlodFileName;
                // 本地录音不存在则下载，下载完成后在回调中播放
                if (fileIsExists(recordDownLoadPath)) {
                    mAudioRecorder.onPlay(true, recordDownLoadPath);
                } else {
                    FileDownloadEntity fileDownloadEntity = new FileDownloadEntity();
                    // Tagged with TAG_INFO_DOWN, so downloadFilesSuccess plays the file once it
                    // lands, and downloadFilesFailed reports -1 to the page.
                    fileDownloadEntity.setFileDownloadInfo(this, TAG_INFO_DOWN, urls.get(0));
                    mDownLoadeManager.startDownloadTask(fileDownloadEntity);
                }
            }else {
                //多条录音 需要先获取到本地路径！
                ArrayList<String> newNativeurls = new ArrayList<>();
                // Maps each URL to its local path without checking that the file exists or
                // starting a download; the page is expected to have fetched them earlier through
                // downloadUrlsEvent.
                for (int i = 0; i < urls.size(); i++) {
                    String downlodFileName = getDownLoadFileName(urls.get(i));
                    String itemDownLoadPath = mRecordDownloadPath + "/" + downlodFileName;
                    newNativeurls.add(itemDownLoadPath);
                }
                mAudioRecorder.onPlayList(true, newNativeurls);
            }
        } else {
            ToastUtils.showShort(this, "音频地址有误");
        }
    }

    /**
     * Returns false both for a missing file and for any exception while checking, such as a null
     * path.
     */
    public boolean fileIsExists(String filepath) {
        try {
            File f = new File(filepath);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getDownLoadFileName(String url) {
        // Takes the text after the last slash: a URL ending in "/audio/12.mp3" gives "12.mp3". A
        // query string stays in the name, and a string with no slash is returned whole.
        String[] urlchars = url.split("/");
        return urlchars[urlchars.length - 1];
    }

    @Override
    public void pauseRecordEvent() {
        //停止播放mp3
        runOnUiThread(() -> {
            try {
                    // The same call the back key uses; passing false with a null list stops
                    // playback.
                    mAudioRecorder.onPlayList(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void OnReadyCompelete() {
        //sdk 准备 开始录音
    }

    @Override
    public void OnResult(JSONObject result) {
        //sdk 内部处理返回
        runOnUiThread(()-> {
            try {
                if (result != null) {
                    CountlyUtils.appAudioEvaluationSuccessed(BrowserActivity.this, result.optString("recordId"));
                }

                //SDK Result TO H5
                mBrowserWebView.loadUrl("javascript:commentFun.getResultFromNative(" + result.toString() + ")");

                if (result != null) {
                    CountlyUtils.appAudioEvaluationTransferdToH5(BrowserActivity.this, null, result.optString("recordId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void OnError(String code, String msg) {
        //sdk 内部处理error 返回
    }

    @Override
    public void onRecordStop() {
        // Only records analytics; it is not posted to the UI thread and does not touch the
        // WebView.
        CountlyUtils.appAfterAudioRecord(this);
        CountlyUtils.appBeforeAudioEvaluation(this);
    }

    @Override
    public void onEnd(ResultBody resultBody) {
        //SDK Error to H5
        runOnUiThread(() -> {
            try {
                // A code of 0 does nothing here, since successful scores reach the page through
                // OnResult. Any other code sends the quoted string 'error' through the same page
                // function, so the page must handle both a string and an object.
                if (resultBody.getCode() != 0) {
                    CountlyUtils.appAudioEvaluationFailed(BrowserActivity.this, resultBody.getRequestId());
                    String error = "'error'";
                    mBrowserWebView.loadUrl("javascript:commentFun.getResultFromNative(" + error + ")");
                    CountlyUtils.appAudioEvaluationTransferdToH5(BrowserActivity.this, null, resultBody.getRequestId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    @Override
    public void audioPlayCompelete() {
        //audio 播放完成
        runOnUiThread(() -> {
            CountlyUtils.appAfterAudioPlay(BrowserActivity.this,"null");
            try {
                // Tells the page that playback finished by passing 1.
                mBrowserWebView.loadUrl("javascript:commentFun.getIsFinishedFromNative(1)");
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void audioPlayError() {
        //audio 播放异常
        runOnUiThread(()-> {
        });
    }

    @Override
    public void audioUrlDuration(long millcond) {
        //本地audio 加载以后长度
        runOnUiThread(() -> {
            try {
                // Passes the loaded clip's length in milliseconds to the page; downloadFilesFailed
                // reuses this function with -1 to signal failure.
                mBrowserWebView.loadUrl("javascript:commentFun.getDurationFromNative(" + millcond + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void downloadUrlsEvent(String downloadurlStr) {
        //多个音频地址
        runOnUiThread(()-> {
            if (downloadurlStr != null) {
                try {
                    ArrayList<FileDownloadEntity> fileDownloadEntities = new ArrayList<>();
                    // Expects {"type":..,"URLs":[..]}. Every file is tagged with "type", and the
                    // tag comes back in downloadCompleted so the page can tell which batch
                    // finished.
                    JSONObject downloadJson = new JSONObject(downloadurlStr);
                    String tag = downloadJson.getString("type");

                    JSONArray arrayUrls = downloadJson.getJSONArray("URLs");
                    for (int i = 0; i < arrayUrls.length(); i++) {
                        String downloadUrl = arrayUrls.getString(i);
                        FileDownloadEntity fileDownloadEntity = new FileDownloadEntity();
                        fileDownloadEntity.setFileDownloadInfo(this, tag, downloadUrl);
                        fileDownloadEntities.add(fileDownloadEntity);
                    }
                    // All files go to the manager as one batch, so the whole batch completes
                    // through a single downloadCompleted call.
                    mDownLoadeManager.startDownloadTask(fileDownloadEntities);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    @Override
    public void wifiConnectEvent() {
        //存在 wifi 还是网络
        runOnUiThread(() -> {
            try {
                // The page receives the string '1' on Wi-Fi and '0' otherwise.
                boolean isWifi = NetWorkUtil.getInstance().isWifi(BrowserActivity.this);
                if (isWifi) {
                    mBrowserWebView.loadUrl("javascript:nativeFun.getIsWifiFromNative('1')");
                } else {
                    mBrowserWebView.loadUrl("javascript:nativeFun.getIsWifiFromNative('0')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
    }


    @Override
    public void ramSizeEvent() {
        //磁盘空间
        runOnUiThread(() -> {
            try {
                long lastMemory = FileUtil.getAvailableInternalMemorySize();
                // The threshold 0x3200000 is 52,428,800 in whatever unit FileUtil reports, and a
                // value exactly equal to it is reported as full ('1').
                if (lastMemory <= 0x3200000) {
                    mBrowserWebView.loadUrl("javascript:nativeFun.getIsRamFullFromNative('1')");
                } else {
                    mBrowserWebView.loadUrl("javascript:nativeFun.getIsRamFullFromNative('0')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void clearRamEvent() {
        //清空内存
    }

    @Override
    public void checkIsDownloadEvent(String value) {
        runOnUiThread(()-> {
            boolean isExist = false;
            if (value != null) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    String type = jsonObject.getString("type");
                    JSONArray array_urls = jsonObject.getJSONArray("URLs");
                    // isExist is set true when any listed file is missing from the download
                    // directory, so it means "some file still needs downloading".
                    for (int i = 0; i < array_urls.length(); i++) {
                        String item_downloadurl = array_urls.getString(i);
                        //查看下载文件夹是否已经存在该音频！
                        String downlodFileName = getDownLoadFileName(item_downloadurl);
                        String recordDownLoadPath = mRecordDownloadPath + "/" + downlodFileName;
                        File file = new File(recordDownLoadPath);
                        if (!file.exists()) {
                            isExist = true;
                        }
                    }
                    // Status "0" means at least one file is missing, and "1" means all are
                    // present, which includes an empty URL list. Example: two URLs with only the
                    // first on disk gives {"type":"x","status":"0"}. The JSON is wrapped in single
                    // quotes, so the page gets it as a string.
                    if (isExist) {
                        String json = "{\"type\":" + "\"" + type + "\",\"status\":" + "\"" + 0 + "\"}";
                        mBrowserWebView.loadUrl("javascript:nativeFun.getIsDownLoadFromNative('" + json + "')");
                    } else {
                        String json = "{\"type\":" + "\"" + type + "\",\"status\":" + "\"" + 1 + "\"}";
                        mBrowserWebView.loadUrl("javascript:nativeFun.getIsDownLoadFromNative('" + json + "')");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void enterPaymentEvent(String json) {
    }

    @Override
    public void wxPayActionEvent(String json) {
    }

    public boolean isJson(String content) {
        // Returns true only if the content parses as a JSON object; a JSON array or plain text
        // returns false.
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void aliPayActionEvent(String json) {
    }

    @Override
    public void clickHomepageBackEvent() {
        // Finishes directly without first clearing the WebView the way closeActivity does.
        finish();
    }

    @Override
    public void homeToExamEvent(String paperId, String taskId, String examName) {
    }

    @Override
    public void homeToExamDetailsEvent(String paperId, String resultId) {
    }

    @Override
    public void downloadFilesSuccess(String type) {

    }

    @Override
    public void downloadFilesFailed(String type) {

    }

    @Override
    public void downloadOneResourceSuccess(String url) {

    }

    @Override
    public void downloadFilesFailed(int code, String message, FileDownloadEntity entity) {

        LogUtils.debug(TAG, "downloadFilesFailed code: " + code + "  message: " + message + "  entity: " + entity);
        // Only single-play downloads report failure to the page, by sending a duration of -1;
        // failures in H5 batch downloads are only logged.
        if (TAG_INFO_DOWN.equals(entity.fileTag)) {
            if (TAG_INFO_DOWN.equals(entity.fileTag)) {
                runOnUiThread(()->{
                    try {
                        mBrowserWebView.loadUrl("javascript:commentFun.getDurationFromNative(-1)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            }
        }
    }

    @Override
    public void downloadFilesSuccess(FileDownloadEntity entity) {

        LogUtils.debug(TAG, "downloadFilesSuccess entity: " + entity);
        //下载完成...
        if (TAG_INFO_DOWN.equals(entity.fileTag)) {
            if (TAG_INFO_DOWN.equals(entity.fileTag)) {
                runOnUiThread(()->{
                    try {
                        // Completes the download branch of playMP3: the freshly saved file starts
                        // playing at once.
                        mAudioRecorder.onPlay(true,entity.filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    @Override
    public void downloadCompleted(ArrayList<FileDownloadEntity> entityList) {
        LogUtils.debug(TAG, "downloadCompleted entities: " + entityList);
        //H5 url下载完成
        if (entityList != null && entityList.size() > 0) {
            // The batch tag is read from the first entity. Single-play downloads are excluded, so
            // only page-requested batches report back, always with status "1".
            if (!TAG_INFO_DOWN.equals(entityList.get(0).fileTag)) {
                // The JSON string is built before posting to the UI thread, so the lambda only
                // needs the finished text.
                String json = "{\"type\":" + "\"" + entityList.get(0).fileTag + "\",\"status\":" + "\"" + 1 + "\"}";
                runOnUiThread(()->{
                    try {
                        mBrowserWebView.loadUrl("javascript:nativeFun.getDownloadUrlsFromNative('" + json + "')");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
}
