/*
 * Drives hold-to-talk voice recording for a button: a touch listener starts recording on press and
 * tracks finger movement to toggle a slide-up cancel state. The take ends on release, on a touch
 * cancel, or at a 60-second cap. While recording, a handler task polls the recorder's amplitude
 * every 300 ms and redraws the level image in an overlay added to the parent layout. A finished
 * take goes either straight to OnRecordFinishedListener or is first uploaded, through a cloud task
 * or to the site's sound endpoint, with the remote path passed on. The flags isInterrupt,
 * isVoiceForceStop and mAudioFocus, together with recordTimeLength, coordinate these paths, and
 * initVoiceButton must be called before any touch is handled.
 */
package com.selmelia.jalvilio.android.voice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 录音组件
 */
public class VoiceRecorderModel {
    private String TAG = VoiceRecorderModel.class.getSimpleName();

    private final Button voiceButton;
    private final RelativeLayout topParentLayout;
    private final Context context;
    private VoiceRecorder voiceRecorder;
    /**
     * Holds the start timestamp in epoch milliseconds while recording. Once stopped it is
     * overwritten with the clip duration in milliseconds. ACTION_MOVE relies on the first meaning
     * and the listener callback on the second, and interruptRecord resets it to 0.
     */
    private long recordTimeLength = 0L;

    private SpeakingRelativeLayout speakingLayout;

    private MediaPlayer mediaPlayer;
    /**
     * When true and a logged-in user is set, a finished clip is uploaded before the listener
     * fires; otherwise the listener gets an empty path.
     */
    private boolean isUploadVoice;

    private LoginedUser loginedUser;

    /**
     * Label restored by interruptRecord and recordTimeOut. The constructor replaces it with the
     * button's trimmed text, so this default stays only when no button is given.
     */
    private String beforeText = "按住    说话";

    /**
     * Set when the 60-second cap ends a take before the finger lifts. The following ACTION_UP or
     * ACTION_CANCEL then only clears it instead of ending the take a second time, and each press
     * clears it again.
     */
    private boolean isVoiceForceStop;
    // 录音最大时长
    private static int RECORD_MAX_TIME_LENGTH = 60;
    // 上滑取消录音距离范围
    private static int UP_SLIDE_SPACE = 100;

    /**
     * While true, all press, move and release handling is skipped, and a start already under way
     * is torn down right after the recorder starts.
     */
    private boolean isInterrupt = false;

    private OnRecordFinishedListener onRecordFinishedListener;

    private OnRecordStartListener onRecordStartListener;

    public VoiceRecorderModel(Context context, RelativeLayout topParentLayout, Button voiceButton) {
        // Chains with a null user, which disables uploads whatever isUploadVoice flag is passed
        // later.
        this(context, null, topParentLayout, voiceButton);
    }

    public VoiceRecorderModel(Context context, LoginedUser loginedUser, RelativeLayout topParentLayout, Button voiceButton) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.topParentLayout = topParentLayout;
        this.voiceButton = voiceButton;
        if (voiceButton != null) {
            this.beforeText = voiceButton.getText().toString().trim();
        }

        // The overlay is attached here, so topParentLayout must be non-null at construction.
        initSpeakingLayout();

        voiceRecorder = new VoiceRecorder();

        // mAudioManager is declared further down but assigned here; field initializers such as
        // handler and recordTimer have already run by this point.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener onRecordFinishedListener) {
        initVoiceButton(mediaPlayer, onRecordFinishedListener, false);
    }

    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener onRecordFinishedListener, boolean isUploadVoice) {
        this.mediaPlayer = mediaPlayer;
        this.onRecordFinishedListener = onRecordFinishedListener;
        this.isUploadVoice = isUploadVoice;
        // Until this runs the button has no touch listener, so no recording can start.
        voiceButton.setOnTouchListener(VOICE_BUTTON_TOUCH);
    }

    public void setOnRecordStartListener(OnRecordStartListener onRecordStartListener) {
        this.onRecordStartListener = onRecordStartListener;
    }

    private void initSpeakingLayout() {
        speakingLayout = new SpeakingRelativeLayout(context);
        topParentLayout.addView(speakingLayout);
    }

    private static final int POLL_INTERVAL = 300;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the model has to be
     * built on a thread that has one, and every task posted below then runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {
        public void run() {
            float amp = voiceRecorder.getAmplitude();
            updateAmplitude(amp);
            // Reposts itself, so polling continues every 300 ms until stopRecord removes the
            // callback; that removal is the only way the loop ends.
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };

    private void updateAmplitude(float maxAmplitude) {
        LogUtils.debug(TAG, "更新音量" + maxAmplitude);
        // ImageUtils maps the amplitude to a level image; stopRecord passes 0 to reset it.
        speakingLayout.getSpeakVoice().setImageBitmap(ImageUtils.getVoiceBitmap(context, maxAmplitude));
    }

    private void startRecord() {
        try {
            // Without the RECORD_AUDIO grant the take is torn down at once through
            // interruptRecord, which also restores the label and hides the overlay.
            boolean isOk = PermissionManager.checkPermission(context, Manifest.permission.RECORD_AUDIO);
            if (!isOk) {
                ToastUtils.displayTextShort(context, "录音错误，请确保录音权限已被授予");
                interruptRecord();
            } else {
                voiceRecorder.start();

                // Stores a wall-clock start time, not a duration; ACTION_MOVE subtracts it from
                // the current time to enforce the cap.
                recordTimeLength = System.currentTimeMillis();
                LogUtils.debug(TAG, "开始录音时间:" + recordTimeLength);

                // An interrupt set meanwhile is honoured only after the recorder is already
                // running, so the take is stopped and its file deleted.
                if (isInterrupt) {
                    interruptRecord();
                } else {
                    // Delayed 50 ms on the handler, so the speaking view replaces the progress
                    // view shown on press only after this touch event has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug(TAG, "开始录音");
                            speakingLayout.showSpeaking();
                        }
                    }, 50);

                    handler.postDelayed(pollTask, POLL_INTERVAL);

                    // Cancelling before starting makes each take restart the 60-second countdown
                    // from full; recordTimer is set by its field initializer.
                    if (recordTimer != null) {
                        recordTimer.cancel();
                        recordTimer.start();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the permission check or the recorder start lands here and gets
            // the same toast and teardown as a missing permission.
            e.printStackTrace();
            ToastUtils.displayTextShort(context, "录音错误，请确保录音权限已被授予");
            interruptRecord();
        }
    }

    private void stopRecord() {
        // Removes the polling task first, so no further poll reads the recorder after it stops.
        handler.removeCallbacks(pollTask);
        voiceRecorder.stop();
        LogUtils.debug(TAG, "录音结束");

        // 更新动画音量为0
        speakingLayout.getSpeakVoice().setImageBitmap(ImageUtils.getVoiceBitmap(context, 0));

    }

    private void deleteVoiceFile() {
        voiceRecorder.deleteVoiceFile();
    }

    private long getVoiceFileLength() {
        return voiceRecorder.getVoiceFileLength();
    }

    private String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }

    /**
     * 录音超时处理 ： 强制结束
     */
    private void recordTimeOut() {
        // Runs from the countdown's onFinish. It mirrors the success branch of recordEnd, but it
        // restores beforeText rather than the label saved at press and skips the under-one-second
        // check.
        LogUtils.debug(TAG, "录音超时，强制结束");

        abandonAudioFocus();
        voiceButton.setText(beforeText);

        stopRecord();

        // Replaces the start timestamp with the duration the recorder reports, clamped below to
        // 60000 ms; for example, 60240 becomes 60000.
        recordTimeLength = getVoiceFileLength();
        LogUtils.debug(TAG, "录音时间：" + recordTimeLength);

        if (recordTimeLength > RECORD_MAX_TIME_LENGTH * 1000) {
            recordTimeLength = RECORD_MAX_TIME_LENGTH * 1000;
        }

        LogUtils.debug(TAG, "录音成功,保存中...");
        speakingLayout.showSuccessText();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "隐藏录音区");
                speakingLayout.hideVoiceSpeak();

                final String fileId = getVoiceFileName();
                // The choice between the cloud task and the server upload is read for each take
                // from the user's NoticeDB state named "enable".
                if (isUploadVoice && loginedUser != null) {
                    // 开关打开时上传又拍云，否则上传服务器
                    NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());
                    boolean hasCloudYun = noticeDB.getNoticeState("enable");
                    if (hasCloudYun) {
                        LogUtils.debug(TAG, "语音文件上传又拍云");
                        upyUpload(fileId);
                    } else {
                        LogUtils.debug(TAG, "语音文件上传服务器");
                        uploadVoice(fileId);
                    }
                } else {
                    LogUtils.debug(TAG, "语音完成回调");
                    if (onRecordFinishedListener != null) {
                        onRecordFinishedListener.onSuccess(fileId, recordTimeLength, "");
                    }
                }
            }
        }, 50);
    }

    /**
     * 又拍云上传
     */
    private void upyUpload(final String voiceId) {
        String etoh_id = DateUtils.getIndexName();
        // The remote path joins a fixed folder, the DateUtils index name and the clip name with an
        // .amr suffix, with no separator between the index name and the clip name.
        String saveFilePath = "/upload/study/" + etoh_id + voiceId + ".amr";
        Params params = new Params(FileUtils.getVoiceFile(voiceId));
        CloudUploadTask uploadImageTask = new CloudUploadTask(voiceButton.getContext(), false, saveFilePath);
        uploadImageTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The task's result object is taken as the remote path string and passed on with
                // the local clip name and the clamped duration.
                String voicePath = (String) result.getObject();
                // 做完所有回调
                if (onRecordFinishedListener != null) {
                    onRecordFinishedListener.onSuccess(voiceId, recordTimeLength, voicePath);
                }
            }
        });
        uploadImageTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the listener is not called; the progress dialog is dismissed and a
                // toast is shown.
                ProgressDialogUtils.instance(voiceButton.getContext()).dismiss(voiceButton.getContext());
                ToastUtils.displayTextShort(voiceButton.getContext(), "图片上传失败");
            }
        });
        uploadImageTask.execute(params);
    }

    /**
     * 上传语音文件
     */
    private void uploadVoice(final String voiceId) {
        String userId = loginedUser.getUserId();
        String websiteUrl = loginedUser.getWebsiteConfig().getEtohUrl();
        String ticket = loginedUser.getTicket();
        // The URL is the user's site base URL plus the sound endpoint, with the session ticket as
        // a query parameter. userId goes as a form field and the clip under the fileItem key.
        String uploadUrl = websiteUrl + "/uploadSound.htm?ticket=" + ticket;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        HashMap<String, File> files = new HashMap<String, File>();
        File file = new File(FileUtils.getVoiceFile(voiceId));
        files.put("fileItem", file);
        HttpUtils.uploadFile(uploadUrl, params, userId, files, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug("debug.out", retStr);
                try {
                    JSONObject json = new JSONObject(retStr);
                    // The remote path is read from the response's message field. A non-JSON body
                    // or a missing field throws and is logged, and the listener is skipped, while
                    // the dialog below is still dismissed.
                    String voicePath = json.getString("message");

                    if (onRecordFinishedListener != null) {
                        onRecordFinishedListener.onSuccess(voiceId, recordTimeLength, voicePath);
                    }

                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }
                ProgressDialogUtils.instance(voiceButton.getContext()).dismiss(voiceButton.getContext());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ProgressDialogUtils.instance(voiceButton.getContext()).dismiss(voiceButton.getContext());
                ToastUtils.displayTextShort(voiceButton.getContext(), "音频上传失败");
            }
        });
    }

    /**
     * Counts down the 60000 ms cap with 1000 ms ticks that do nothing. On finish it marks a forced
     * stop and ends the take, whether or not any move event arrives.
     */
    private CountDownTimer recordTimer = new CountDownTimer(RECORD_MAX_TIME_LENGTH * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            isVoiceForceStop = true;
            recordTimeOut();
            ToastUtils.displayTextShort(context, "亲，录音时长最多60秒哦");
        }
    };

    // 按钮触发touch
    private View.OnTouchListener VOICE_BUTTON_TOUCH = new View.OnTouchListener() {

        // Label read at each press and restored by recordEnd, so a label the caller changed
        // between takes is kept.
        private String voiceButtonText;
        // True while the finger is more than UP_SLIDE_SPACE above the button. It only drives the
        // overlay, since recordEnd recomputes the position from the final event.
        private boolean isCancel;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // These checks run on every event, and a failing one consumes the event with true
            // before any recording step.
            if (!ContextUtils.hasNetwork(v.getContext())) {
                ToastUtils.displayTextShort(v.getContext(), "请先连接Wifi或蜂窝网络");
                return true;
            }

            if (!ContextUtils.hasSdCard()) {
                ToastUtils.displayTextShort(v.getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 按住事件发生后执行代码的区域
                if (!isInterrupt) {

                    requestAudioFocus();
                    isVoiceForceStop = false;

                    voiceButtonText = voiceButton.getText().toString();
                    voiceButton.setText("松开    结束");

                    LogUtils.debug(TAG, "准备录音");

                    speakingLayout.showProgress();

                    // Stops and resets any clip playing on the shared player before recording
                    // begins.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // 开始录音
                    startRecord();

                    if (onRecordStartListener != null) {
                        onRecordStartListener.onStart();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 移动事件发生后执行代码的区域
                if (!isInterrupt) {

                    if (!isVoiceForceStop) {
                        // getY is relative to the button's top. A finger 150 px above it gives
                        // getY -150 and upSpace 150, which exceeds 100 and enters the cancel
                        // state; at 80 px above, it stays normal.
                        int upSpace = (int) (0 - event.getY());
                        if (upSpace > UP_SLIDE_SPACE) {
                            if (!isCancel) {
                                isCancel = true;
                                LogUtils.debug(TAG, "取消录音");
                                if (!isVoiceForceStop) {
                                    speakingLayout.showCancelSpeaking();
                                }
                            }
                        } else {
                            if (isCancel) {
                                isCancel = false;
                                LogUtils.debug(TAG, "正常录音");
                                speakingLayout.showSpeaking();
                            }
                        }

                        long currentTime = System.currentTimeMillis();
                        LogUtils.debug(TAG, "当前录音时间:" + (currentTime - recordTimeLength));
                        // Whole seconds since the start stamp: 61500 ms gives 61, which is over 60
                        // and forces the end, while 60900 ms gives 60 and does not.
                        long space = (currentTime - recordTimeLength) / 1000;
                        if (space > RECORD_MAX_TIME_LENGTH) {
                            if (!isVoiceForceStop) {
                                isVoiceForceStop = true;
                                // Ends the take from this move event, so a finger in the cancel
                                // zone at that moment discards it; isVoiceForceStop then turns the
                                // later release into a no-op.
                                recordEnd(event);
                                ToastUtils.displayTextShort(context, "亲，录音时长最多60秒哦");
                            }
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // 松开事件发生后执行代码的区域
                if (!isInterrupt) {
                    LogUtils.debug(TAG, "MotionEvent.ACTION_UP;isVoiceForceStop:" + isVoiceForceStop);
                    // After a forced stop, only the flag is reset, so a capped take is never ended
                    // twice.
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                    } else {
                        recordEnd(event);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 意外中断事件
                if (!isInterrupt) {
                    LogUtils.debug(TAG, "MotionEvent.ACTION_CANCEL;isVoiceForceStop:" + isVoiceForceStop);
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                    } else {
                        recordEnd(event);
                    }
                }
            }
            // Returning false lets the button's own touch handling see the event too.
            return false;
        }

        // Ends a take from a touch event. The event's final position decides cancel versus keep,
        // and a kept clip under 1000 ms is discarded. After 50 ms the overlay hides and a kept
        // clip goes to an upload or to the listener.
        private void recordEnd(MotionEvent event) {
            abandonAudioFocus();
            if (recordTimer != null) {
                recordTimer.cancel();
            }
            voiceButton.setText(voiceButtonText);

            boolean temp = true;

            // Same threshold as the move handler: more than 100 px above the button's top discards
            // the take.
            int upSpace = (int) (0 - event.getY());
            if (upSpace > UP_SLIDE_SPACE) {
                // 录音取消
                stopRecord();
                deleteVoiceFile();
                temp = false;

                LogUtils.debug(TAG, "录音被取消");
                speakingLayout.showCancelText();
            } else {
                // 录音成功
                stopRecord();

                // The duration comes from the recorder's file, not the start stamp, and is clamped
                // to 60000 ms; for example, 800 is discarded as too short, while 1000 is kept.
                recordTimeLength = getVoiceFileLength();
                if ((recordTimeLength) > RECORD_MAX_TIME_LENGTH * 1000) {
                    recordTimeLength = RECORD_MAX_TIME_LENGTH * 1000;
                }
                LogUtils.debug(TAG, "录音时间：" + recordTimeLength);
                if (recordTimeLength < 1000) {
                    // 录音时间太短
                    deleteVoiceFile();
                    temp = false;

                    LogUtils.debug(TAG, "显示录音时间太短");
                    speakingLayout.showErrorText();
                } else {
                    LogUtils.debug(TAG, "录音成功,保存中...");
                    speakingLayout.showSuccessText();
                }
            }

            // Copied into a final local so the delayed runnable can read the keep-or-discard
            // decision.
            final boolean b = temp;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "隐藏录音区");
                    speakingLayout.hideVoiceSpeak();
                    if (b) {
                        final String fileId = getVoiceFileName();
                        if (isUploadVoice && loginedUser != null) {
                            // 开关打开时上传又拍云，否则上传服务器
                            NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());
                            boolean hasCloudYun = noticeDB.getNoticeState("enable");
                            if (hasCloudYun) {
                                LogUtils.debug(TAG, "语音文件上传又拍云");
                                upyUpload(fileId);
                            } else {
                                LogUtils.debug(TAG, "语音文件上传服务器");
                                uploadVoice(fileId);
                            }
                        } else {
                            LogUtils.debug(TAG, "语音完成回调");
                            if (onRecordFinishedListener != null) {
                                onRecordFinishedListener.onSuccess(fileId, recordTimeLength, "");
                            }
                        }
                    }
                }
            }, 50);
        }
    };

    /**
     * Tracks whether this model holds audio focus, so requestAudioFocus skips asking while it is
     * held and abandonAudioFocus skips releasing when it is not.
     */
    private boolean mAudioFocus;
    private AudioManager mAudioManager;

    /**
     * Keeps mAudioFocus in step with system focus changes: the gain kinds set it, the loss kinds
     * clear it, and other codes are only logged.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                mAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                mAudioFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                mAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                mAudioFocus = false;
                break;
            default:
                LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                break;
            }
        }
    };

    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Requests transient focus on the music stream; if it is denied, the flag stays false
            // and recording still proceeds.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * 阻断录音
     */
    public void interruptRecord() {
        // Releases focus, restores the constructor-time label, stops polling and the recorder,
        // hides the overlay, deletes the clip, zeroes the duration and cancels the countdown; no
        // listener is called.
        LogUtils.debug(TAG, "录音被阻断");
        abandonAudioFocus();
        voiceButton.setText(beforeText);
        stopRecord();
        speakingLayout.hideVoiceSpeak();
        deleteVoiceFile();
        recordTimeLength = 0L;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    public void setInterrupt(boolean interrupt) {
        // Only sets the flag; ending an active take also needs interruptRecord.
        this.isInterrupt = interrupt;
    }

    /**
     * 录音完成回调
     */
    public interface OnRecordFinishedListener {
        /**
         * uuid is the recorder's file name, duration is in milliseconds capped at 60000, and
         * voicePath is empty when no upload ran.
         */
        void onSuccess(String uuid, long duration, String voicePath);
    }

    public interface OnRecordStartListener {
        /**
         * Called after startRecord returns on each press, even when that start failed and was torn
         * down.
         */
        void onStart();
    }

}
