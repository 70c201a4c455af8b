/*
 * Wraps a SingEngine speech-evaluation client. initEngine creates and configures it on a
 * background thread, using server and credential values from BuildConfigs, and registers this
 * object as both its result listener and its end callback. Engine events such as results,
 * readiness, recording stop and end are passed to every SingCallBack in a copy-on-write list,
 * while several other engine events are ignored. startRecord, stopRecord and cancelRecord do
 * nothing until the init thread has assigned the engine; readiness is signalled through
 * OnReadyCompelete.
 */
package com.ixnevel.dubbing.core;

import android.content.Context;
import android.text.TextUtils;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.galnerex.mrouter.core.BuildConfigs;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.OnEndCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EngineManager implements BaseSingEngine.ResultListener, OnEndCallback {
    private SingEngine mSingEngine;
    public Context mContext;
    /**
     * Iteration works on a snapshot, so callbacks added or removed during dispatch or from another
     * thread do not cause ConcurrentModificationException.
     */
    private List<SingCallBack> mSingCallBackList = new CopyOnWriteArrayList<>();

    public EngineManager(Context context) {
        this.mContext = context;
    }

    public void addSingCallBack(SingCallBack callBack) {
        mSingCallBackList.add(callBack);
    }

    public void removeSingCallBack(SingCallBack callBack) {
        mSingCallBackList.remove(callBack);
    }


    /**
     * 引擎初始化异步过程
     */
    public void initEngine() {
        //在子线程中初始化引擎
        Thread init = new Thread() {
            // All settings, including both listeners and the credential config, are applied before
            // newEngine is called.
            public void run() {
                try {
                    mSingEngine = SingEngine.newInstance(mContext);
                    mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    // Voice activity detection is switched off, with no config given.
                    mSingEngine.setOpenVad(false, null);
                    mSingEngine.setServerAPI(BuildConfigs.getInstance().getEngineServerUrl());
                    mSingEngine.setListener(EngineManager.this);
                    mSingEngine.setOnEndCallback(EngineManager.this);
                    JSONObject newCfg = mSingEngine.buildInitJson(
                            BuildConfigs.getInstance().getEngineAppKey(),
                            BuildConfigs.getInstance().getEngineAppSecret()
                    );
                    mSingEngine.setNewCfg(newCfg);
                    mSingEngine.newEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    for (SingCallBack singCallBack : mSingCallBackList) {
                        // The exception's simple class name serves as the error code;
                        // String.valueOf turns a null message into the text "null".
                        singCallBack.OnError(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                    }
                }
            }
        };
        init.start();
    }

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
    public void onEnd(int i, String s) {
        for (SingCallBack singCallBack : mSingCallBackList) {
            singCallBack.OnError(String.valueOf(i), s);
        }
    }

    @Override
    public void onUpdateVolume(int i) {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onBackVadTimeOut() {

    }

    @Override
    public void onRecordingBuffer(byte[] bytes, int i) {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onReady() {
        // Listeners learn here that the engine is ready to record.
        for (SingCallBack singCallBack : mSingCallBackList) {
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

    public void startRecord(String refText, String coreType) {
        // A null wavPath makes startRecord use the engine's default wav path.
        startRecord(refText, coreType, null);
    }

    /**
     * Errors while building the config or starting the engine are only printed, and no
     * SingCallBack is told. This includes a null refText or coreType, which fails at trim.
     */
    public void startRecord(String refText, String coreType, String wavPath) {
        SingEngine singEngine = mSingEngine;
        if (singEngine != null) {
            try {
                // 准备录音参数
                JSONObject customer = new JSONObject();
                // 设置评测类型
                customer.put("coreType", coreType.trim());
                // 设置评测文本
                customer.put("refText", refText.trim());
                customer.put("rank", 100);
                // 上报音频
                customer.put("attachAudioUrl", 1);
                // 是否设置为开启 0:不开启 1:开启
                customer.put("symbol",1);
                JSONObject start = mSingEngine.buildStartJson("guest", customer);
                mSingEngine.setStartCfg(start);
                // A null or empty path falls back to SingEngine.getWavDefaultPath for this
                // context.
                if (TextUtils.isEmpty(wavPath)) {
                    mSingEngine.setWavPath(SingEngine.getWavDefaultPath(mContext));
                } else {
                    mSingEngine.setWavPath(wavPath);
                }
                // 开始录音
                mSingEngine.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void stopRecord() {
        if (mSingEngine != null) {
            mSingEngine.stop();
        }
    }

    public void cancelRecord(){
        if (mSingEngine != null) {
            mSingEngine.cancel();
        }
    }

    public String getWavPathDir() {
        // Returns null until the init thread has created the engine.
        return mSingEngine != null ? mSingEngine.getWavPath() : null;
    }

    /**
     * Each method matches an engine event that EngineManager forwards to every registered
     * callback.
     */
    public interface SingCallBack {
        void OnResult(JSONObject jsonObject);

        void OnError(String code, String msg);

        void OnReadyCompelete();

        void onRecordStop();

        void onEnd(ResultBody resultBody);
    }
}
