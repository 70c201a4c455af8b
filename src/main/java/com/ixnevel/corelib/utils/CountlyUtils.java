/*
 * Records the app's recording, playback and evaluation steps as Countly analytics events. Each
 * public method logs a warn-level line, creates a fresh map, has buildBaseCountly add the device
 * id from Countly's shared instance, then adds any string argument that is neither empty nor the
 * text "null". It then passes the map to baseCountly under a fixed event key with a count of 1. No
 * state is kept between calls, so each method stands alone and callers decide which steps to
 * report and in what order.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import ly.count.android.sdk.Countly;

public class CountlyUtils {

    private static final String TAG = "CountlyUtils";

//    1. app_before_audio_play 录音播放前
//    2. app_audio_evaluation_failed 录音评测失败
//    3. app_audio_evaluation_successed 录音评测成功
//    4. app_audio_evaluation_transferd_to_h5 录音评测结果传递给h5
//    5. app_recived_audio_play_request 接收到开始播放录音请求
//    6. app_recived_audio_record_request 接收到开始录音请求
//    7. app_after_audio_play 录音播放后
//    8. app_recived_stop_audio_record_request 接收到停止录音请求
//    9. app_after_audio_record 录音结束后


    /**
     * 接收到开始录音请求
     */
    public static void appRecivedAudioRecordRequest(Context context,String evaluationText) {
        Log.w(TAG,"appRecivedAudioRecordRequest evaluationText: " +evaluationText);
        // A TreeMap keeps segmentation keys in sorted order, so when the map is iterated device_id
        // comes before evaluation_text.
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        // Null, the empty string and the four-letter text "null" all count as absent, so the key
        // is left out rather than sent. For example, passing "null" leaves a map that holds only
        // device_id.
        if (!TextUtils.isEmpty(evaluationText) && !"null".equals(evaluationText))
            event.put("evaluation_text", evaluationText);
        // The event key is a fixed string literal; renaming it reports the step under a different
        // event name in Countly.
        baseCountly("app_recived_audio_record_request", event);
    }

    /**
     * 录音前
     */
    public static void appBeforeAudioRecord(Context context) {
        Log.w(TAG,"appBeforeAudioRecord");
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        baseCountly("app_before_audio_record", event);
    }

    /**
     * 开始录音
     */
    public static void appStartedAudioRecord(Context context) {
        Log.w(TAG,"appBeforeAudioRecord");
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        baseCountly("app_started_audio_record", event);
    }


    /**
     * 接收到停止录音请求
     */
    public static void appRecivedStopAudioRecordRequest(Context context) {
        Log.w(TAG,"appRecivedStopAudioRecordRequest");
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        baseCountly("app_recived_stop_audio_record_request", event);
    }

    /**
     * 接收到开始播放录音请求
     */
    public static void appRecivedAudioPlayRequest(Context context,String audioUrl) {
        Log.w(TAG,"appRecivedAudioPlayRequest audioUrl: " +audioUrl);
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl))
            event.put("audio_url", audioUrl);
        baseCountly("app_recived_audio_play_request", event);
    }

    /**
     * 播放录音播放前
     */
    public static void appBeforeAudioPlay(Context context,String audioUrl) {
        Log.w(TAG,"appBeforeAudioPlay\u3000audioUrl: " +audioUrl);
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl))
            event.put("audio_url", audioUrl);
        baseCountly("app_before_audio_play", event);
    }

    /**
     * 录音评测成功
     */
    public static void appAudioEvaluationSuccessed(Context context,String recordId) {
        Log.w(TAG,"appAudioEvaluationSuccessed recordId: " +recordId);
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        if (!TextUtils.isEmpty(recordId) && !"null".equals(recordId))
            event.put("record_id", recordId);
        baseCountly("app_audio_evaluation_successed", event);
    }

    /**
     * 录音评测结果传递给h5
     */
    public static void appAudioEvaluationTransferdToH5(Context context,String requestId, String recordId) {
        Log.w(TAG,"appAudioEvaluationTransferdToH5 requestId: " +requestId  + "  recordId: " + recordId) ;
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        // Each id is checked on its own, so the event can carry request_id, record_id, both or
        // neither.
        if (!TextUtils.isEmpty(requestId) && !"null".equals(requestId))
            event.put("request_id", requestId);
        if (!TextUtils.isEmpty(recordId) && !"null".equals(recordId))
            event.put("record_id", recordId);
        baseCountly("app_audio_evaluation_transferd_to_h5", event);
    }

    /**
     * 录音评测失败
     */
    public static void appAudioEvaluationFailed(Context context,String requestId) {
        Log.w(TAG,"appAudioEvaluationFailed requestId: " +requestId);
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        if (!TextUtils.isEmpty(requestId) && !"null".equals(requestId))
            event.put("request_id", requestId);
        baseCountly("app_audio_evaluation_failed", event);
    }

    /**
     * 录音结束后
     */
    public static void appAfterAudioRecord(Context context) {
        Log.w(TAG,"appAfterAudioRecord");
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        baseCountly("app_after_audio_record", event);
    }


    /**
     * 录音评测开始
     */
    public static void appBeforeAudioEvaluation(Context context) {
        Log.w(TAG,"appBeforeAudioEvaluation");
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        baseCountly("app_before_audio_evaluation", event);
    }

    /**
     * 录音播放结束
     */
    public static void appAfterAudioPlay(Context context,String audioUrl) {
        Log.w(TAG,"appAfterAudioPlay audioUrl: " + audioUrl);
        Map<String, String> event = new TreeMap<>();
        buildBaseCountly(context, event);
        if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl))
            event.put("audio_url", audioUrl);
        baseCountly("app_after_audio_play", event);
    }

    /**
     * Stores the device id reported by Countly.sharedInstance() under device_id. A null map is
     * skipped. Every caller here passes a fresh non-null map and calls this before adding its
     * optional attributes.
     */
    private static void buildBaseCountly(Context context, Map<String, String> event) {
        if (event != null) {
            event.put("device_id", Countly.sharedInstance().getDeviceID());
        }
    }

    /**
     * Sends one occurrence (count 1) of the event named id with the given segmentation. Any
     * Exception thrown by the SDK is caught and its stack trace printed, so a failed analytics
     * call never propagates to the caller.
     */
    private static void baseCountly(String id, Map<String, String> event) {
        Log.w(TAG,"baseCountly");
        try {
            Countly.sharedInstance().recordEvent(id, event, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
