/*
 * Drives a SingEngine speech-recording and scoring engine. It creates and configures the engine on
 * a background thread, starts, stops and cancels recordings, and forwards the engine's result and
 * end events to two optional callbacks. Calls must come in order: set the callbacks, call
 * initSingEnge, wait for onReady to set the ready flag, then startRecord, stopRecord or
 * cancelRecord. This instance is registered as the engine's listener, so most engine events only
 * reach the log, and just onResult and onEnd reach the caller.
 */
package com.ixnevel.mockexam.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.constraint.CoreProvideTypeEnum;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.mockexam.impl.IEngineEndCallback;
import com.ixnevel.mockexam.impl.IEngineResultCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 引擎管理类
 */
public class TPEngineManager implements BaseSingEngine.ResultListener {
    private final static String TAG = "TPEngineManager";
    private SingEngine mEngine;
    /**
     * 引擎是否已经初始化
     */
    private boolean mIsInitFinish;
    private Context mContext;
    private IEngineResultCallback mIEngineResultCallback;
    private IEngineEndCallback mIEngineEndCallback;

    public TPEngineManager(Context context) {
        mContext = context;

    }

    /**
     * Engine setup runs on a background thread; the loading dialog stays open until onReady closes
     * it. If setup throws, onReady never fires, so the dialog is closed here and the caller is told
     * through onEnd with code -1; startRecord, stopRecord and cancelRecord then do nothing.
     */
    public void initSingEnge() {
        DialogUtils.showLoadingDialog(mContext, "初始化引擎...");
        Thread mInitingThread = new Thread() {
            @Override
            public void run() {
                try {
                    mEngine = SingEngine.newInstance(mContext);
                    // Server address, app key and secret all come from BuildConfigs, so the engine
                    // uses whatever the build configuration supplies.
                    mEngine.setServerAPI(BuildConfigs.getInstance().getEngineServerUrl());
                    mEngine.setListener(TPEngineManager.this);
                    mEngine.setServerTimeout(10);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setOpenVad(false, null);//引擎内部不需要vad
                    JSONObject cfgInit = mEngine
                            .buildInitJson(BuildConfigs.getInstance().getEngineAppKey(), BuildConfigs.getInstance().getEngineAppSecret());
                    mEngine.setNewCfg(cfgInit);
                    mEngine.newEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.closeLoadingDialog();
                    onEnd(-1, e.getMessage());
                }
            }
        };
        mInitingThread.start();
    }

    /**
     * Uses the caller's JSON as the start parameters unchanged, unlike startRecord, which builds
     * its own, and always records to the engine's default WAV path; only JSONException is caught.
     */
    public void startRecordForConfig(JSONObject jsonObject) {
        try {

            JSONObject startCfg = mEngine.buildStartJson("guest", jsonObject);
            mEngine.setStartCfg(startCfg);
            mEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
            mEngine.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startRecord(String refText, String courseType) {
        startRecord(refText, courseType, null);
    }

    /**
     * A null refText or courseType makes trim() throw; the catch below prints it and no recording
     * starts.
     */
    public void startRecord(String refText, String courseType, String wavPath) {
        if (!mIsInitFinish || mEngine == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coreType", courseType.trim());
            jsonObject.put("refText", refText.trim());
            // These three fields are fixed for every recording; only coreType and refText vary per
            // call.
            jsonObject.put("rank", 100);
            jsonObject.put("attachAudioUrl", 1);
            jsonObject.put("symbol", 1);
            JSONObject startCfg = mEngine.buildStartJson("guest", jsonObject);
            mEngine.setStartCfg(startCfg);
            // A null or empty wavPath falls back to the engine's default WAV location.
            if(TextUtils.isEmpty(wavPath)){
                mEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
            }else {
                mEngine.setWavPath(wavPath);
            }
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        if (!mIsInitFinish || mEngine == null) {
            return;
        }
        mEngine.stop();
    }

    public void cancelRecord() {
        if (!mIsInitFinish || mEngine == null) {
            return;
        }
        mEngine.cancel();
    }

    @Override
    public void onBegin() {
        Log.w(TAG, "onBegin");
    }

    @Override
    public void onResult(JSONObject jsonObject) {
        Log.w(TAG, "onResult: " + jsonObject);
        if (mIEngineResultCallback != null) {
            mIEngineResultCallback.onResult(jsonObject);
        }
    }

    @Override
    public void onEnd(int i, String s) {
        Log.w(TAG, "onEnd: " + i + "  message: " + s);
        if (mIEngineEndCallback != null) {
            mIEngineEndCallback.onEnd(i, s);
        }
    }

    @Override
    public void onUpdateVolume(int i) {

    }

    @Override
    public void onFrontVadTimeOut() {
        Log.w(TAG, "onFrontVadTimeOut");
    }

    @Override
    public void onBackVadTimeOut() {
        Log.w(TAG, "onBackVadTimeOut");
    }

    @Override
    public void onRecordingBuffer(byte[] bytes, int i) {
        Log.w(TAG, "onRecordingBuffer: " + bytes);
    }

    @Override
    public void onRecordLengthOut() {
        Log.w(TAG, "onRecordLengthOut");
    }

    @Override
    public void onReady() {
        //引擎初始化完成
        mIsInitFinish = true;
        Log.w(TAG, "onReady");
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void onPlayCompeleted() {
        Log.w(TAG, "onPlayCompeleted");
    }

    @Override
    public void onRecordStop() {

    }

    /**
     * Replaces any earlier callback; passing null stops results from being forwarded.
     */
    public void setIEngineResultCallback(IEngineResultCallback ieEngineResultCallback) {
        mIEngineResultCallback = ieEngineResultCallback;
    }

    public void setIEngineEndCallback(IEngineEndCallback ieEngineEndCallback) {
        mIEngineEndCallback = ieEngineEndCallback;
    }
}
