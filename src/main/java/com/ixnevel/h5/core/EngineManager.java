/*
 * Wraps a SingEngine speech-evaluation engine. initEngine builds and configures it on a background
 * thread, and startRecord, stopRecord and cancelRecord drive recording sessions. The class is both
 * the engine's ResultListener and its OnEndCallback, so readiness, results, record-stop and end
 * events arrive here and go to every registered SingCallBack in registration order. Until the init
 * thread assigns mSingEngine, the recording methods do nothing and getWavPathDir returns null.
 */
package com.ixnevel.h5.core;

import android.content.Context;
import android.text.TextUtils;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.galnerex.mrouter.core.BuildConfigs;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评测引擎入口
 */

public class EngineManager implements BaseSingEngine.ResultListener, OnEndCallback {

    public Context mContext;

    private SingEngine mSingEngine;
    /**
     * Every event goes to each entry; a callback added twice is called twice, and each removal
     * drops only one occurrence.
     */
    private List<SingCallBack> mSingCallBackList = new ArrayList<>();

    public EngineManager(Context context) {
        this.mContext = context;
    }

    public void addSingCallBack(SingCallBack singCallBack){
        mSingCallBackList.add(singCallBack);
    }

    public void removeSingCallBack(SingCallBack singCallBack){
        mSingCallBackList.remove(singCallBack);
    }

    public void initEngine() {
        // Engine creation runs off the calling thread. Failures are printed and reported to
        // every SingCallBack through OnError, leaving mSingEngine null or partly configured.
        new Thread() {
            @Override
            public void run() {
                try {
                    mSingEngine = SingEngine.newInstance(mContext);
                    mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mSingEngine.setOpenVad(false, null);
                    // The server address, app key and app secret all come from BuildConfigs.
                    mSingEngine.setServerAPI(BuildConfigs.getInstance().getEngineServerUrl());
                    mSingEngine.setListener(EngineManager.this);
                    mSingEngine.setOnEndCallback(EngineManager.this);

                    JSONObject jCfg;
                    jCfg = mSingEngine.buildInitJson(BuildConfigs.getInstance().getEngineAppKey(), BuildConfigs.getInstance().getEngineAppSecret());
                    mSingEngine.setNewCfg(jCfg);
                    mSingEngine.newEngine();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    for (SingCallBack singCallBack : mSingCallBackList) {
                        // getMessage can be null, so String.valueOf turns it into the text "null"
                        // rather than passing null to OnError.
                        singCallBack.OnError(ex.getClass().getSimpleName(), String.valueOf(ex.getMessage()));
                    }
                }
            }
        }.start();
    }

    /**
     * The begin, volume, VAD timeout, recording-buffer, record-length and play-completed events
     * are ignored and not forwarded.
     */
    @Override
    public void onBegin() {

    }

    @Override
    public void onResult(JSONObject jsonObject) {
        for (SingCallBack singCallBack : mSingCallBackList) {
            singCallBack.OnResult(jsonObject);
        }
    }

    @Override
    @Deprecated
    public void onEnd(int code, String strError) {
        // The numeric engine code is passed as its decimal string, so code 0 reaches OnError as
        // "0".
        for (SingCallBack singCallBack : mSingCallBackList) {
            singCallBack.OnError(String.valueOf(code), strError);
        }
    }

    @Override
    public void onUpdateVolume(int volume) {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onBackVadTimeOut() {

    }

    @Override
    public void onRecordingBuffer(byte[] buffer, int offset) {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onReady() {
        for(SingCallBack singCallBack : mSingCallBackList){
            singCallBack.OnReadyCompelete();
        }
    }

    @Override
    public void onPlayCompeleted() {

    }

    @Override
    public void onRecordStop() {
        for (SingCallBack singCallBack : mSingCallBackList) {
            singCallBack.onRecordStop();
        }
    }

    @Override
    public void onEnd(ResultBody resultBody) {
        for (SingCallBack singCallBack : mSingCallBackList) {
            singCallBack.onEnd(resultBody);
        }
    }

    /**
     * 开始录音
     */
    public void startRecord(String answer, String type){
        // Delegates with a null wavPath, which selects the engine's default WAV location.
        startRecord(answer,type,null);
    }

    public void startRecord(String answer, String type, String wavPath) {
        // If the init thread has not yet assigned the engine, the request is dropped silently and
        // no callback fires.
        if (mSingEngine != null) {
            try {
                JSONObject jUserInfo = new JSONObject();
                // A null type or answer throws NullPointerException from trim, which the catch
                // below only prints, so no recording starts.
                jUserInfo.put("coreType", type.trim());
                jUserInfo.put("refText",answer.trim());
                jUserInfo.put("rank", 100);
                jUserInfo.put("attachAudioUrl", 1);
                jUserInfo.put("symbol",1);

                // The start configuration uses the fixed user id "guest" and is applied before
                // start() is called.
                JSONObject start = mSingEngine.buildStartJson("guest", jUserInfo);
                mSingEngine.setStartCfg(start);

                // TextUtils.isEmpty treats both null and "" as missing, so both fall back to
                // SingEngine's default path for this context.
                if (TextUtils.isEmpty(wavPath)) {
                    mSingEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
                } else {
                    mSingEngine.setWavPath(wavPath);
                }

                mSingEngine.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (mSingEngine != null) {
            mSingEngine.stop();
        }
    }
    /**
     * 取消录音
     */
    public void cancelRecord() {
        if (mSingEngine != null) {
            mSingEngine.cancel();
        }
    }
    /**
     * 录音路径
     */
    public String getWavPathDir(){
        // Returns null before initialization instead of throwing.
        return mSingEngine!=null?mSingEngine.getWavPath():null;
    }

    /**
     * 内部声音回调
     */
    public interface SingCallBack {

        /**
         * Each method receives one forwarded engine event. OnError carries either an
         * initialization failure (exception class name and message) or the deprecated end event
         * (numeric code and text).
         */
        void OnReadyCompelete();
        void onRecordStop();

        void OnResult(JSONObject jsonObject);
        void onEnd(ResultBody resultBody);
        void OnError(String errorCode, String errorInfo);
    }
}
