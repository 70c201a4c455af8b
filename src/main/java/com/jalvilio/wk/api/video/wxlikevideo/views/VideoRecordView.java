/*
 * Provides a press-and-hold video capture panel: the constructor reads output size and folder
 * attributes, opens the default camera and links its preview to a recorder, and a touch listener
 * on the start button drives each recording. Pressing starts a recording; sliding the finger
 * upward toggles a cancel state; releasing either discards the file (cancelled or shorter than one
 * second) or releases the camera and hands the file path to the registered listener. Touch
 * handling, startRecord and recordEnd share mDownY, isInitSuccess, hasSDCard, videoPath and
 * showTimer. Tip text is cleared three seconds after each change by a Timer that posts message 1
 * to the main-thread handler, and the progress bar is reset through message 0.
 */
package com.jalvilio.wk.api.video.wxlikevideo.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.wk.api.video.R;
import com.jalvilio.wk.api.video.utils.DisplayUtils;
import com.jalvilio.wk.api.video.utils.FileUtil;
import com.jalvilio.wk.api.video.utils.LogUtils;
import com.jalvilio.wk.api.video.utils.ToastUtils;
import com.jalvilio.wk.api.video.wxlikevideo.camera.CameraHelper;
import com.jalvilio.wk.api.video.wxlikevideo.recorder.WXLikeVideoRecorder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频view
 */

public class VideoRecordView extends RelativeLayout {

    private static final String TAG = VideoRecordView.class.getSimpleName();

    /**
     * Output width and height used when the layout gives no vrv_width or vrv_height attribute.
     */
    private static final int OUTPUT_WIDTH = 320;
    private static final int OUTPUT_HEIGHT = 240;
    /**
     * Vertical distance in pixels; a finger whose y is more than 20 px above the press point
     * counts as cancelling, e.g. pressed at y=500 and moved to y=470 gives -30 < -20.
     */
    private static final int CANCEL_RECORD_OFFSET = -20;
    /**
     * Recording length cap in milliseconds, checked only while handling move events.
     */
    private static final long MAX_RECORD_TIME = 9000L;

    private Context context;
    private WXLikeVideoRecorder mRecorder;
    private View progress;
    /**
     * True only after the latest startRecording call succeeded; release and move handling are
     * skipped while it is false.
     */
    private boolean isInitSuccess = false;
    private boolean hasSDCard = false;
    private TextView returnBtn;
    private TextView tipText;
    private Button startBtn;
    private Animation mProgressScale;
    private Drawable leftDrawable;
    private String folder;
    /**
     * Press position in the start button's own coordinates, compared with later move and release
     * positions.
     */
    private float mDownY;
    /**
     * Pending timer that clears the tip; createTimer replaces it and recordEnd or interruptRecord
     * cancels it.
     */
    private Timer showTimer;
    /**
     * Path captured when a recording starts; used for deletion and for the listener callback.
     */
    private String videoPath;
    private Camera mCamera;
    private int outWidth;
    private int outHeight;
    private OnRecordSendListener onRecordSendListener;

    public VideoRecordView(Context context) {
        this(context, null);
    }

    public VideoRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoRecordView);
        outWidth = mTypedArray.getInteger(R.styleable.VideoRecordView_vrv_width, OUTPUT_WIDTH);
        outHeight = mTypedArray.getInteger(R.styleable.VideoRecordView_vrv_height, OUTPUT_HEIGHT);
        folder = mTypedArray.getString(R.styleable.VideoRecordView_vrv_path);
        // A missing or empty vrv_path attribute both fall back to the same default folder.
        if (folder == null) {
            folder = "/wk/videos";
        } else {
            if ("".equals(folder)) {
                folder = "/wk/videos";
            }
        }
        mTypedArray.recycle();

        this.context = context;
        // The layout must be inflated before the findViewById calls below can find the tip, button
        // and preview views.
        LayoutInflater.from(context).inflate(R.layout.video_record, this);
        int defCameraID = CameraHelper.getDefaultCameraID();
        mCamera = CameraHelper.getCameraInstance(defCameraID);
        // The casts to Activity require the context to be an Activity; when the camera cannot be
        // opened, the rest of the setup is skipped and the activity is finished.
        if (mCamera == null) {
            LogUtils.debug(TAG, "打开相机失败！");
            ToastUtils.displayTextShort(context, "无法打开相机，即将关闭页面");
            ((Activity) context).finish();
        } else {
            mProgressScale = AnimationUtils.loadAnimation(context, R.anim.progress_scale);
            leftDrawable = context.getResources().getDrawable(R.drawable.icon_record_up);
            mRecorder = new WXLikeVideoRecorder(context, folder, null);
            mRecorder.setOutputSize(outWidth, outHeight);

            tipText = (TextView) findViewById(R.id.tipText);
            returnBtn = (TextView) findViewById(R.id.returnBtn);
            returnBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });

            progress = findViewById(R.id.progress);
            progress.setVisibility(GONE);
            startBtn = (Button) findViewById(R.id.button_start);

            // The preview receives both the camera and its id, and the recorder takes the frames
            // it records from this preview.
            CameraPreviewView preview = (CameraPreviewView) findViewById(R.id.camera_preview);
            preview.setCamera(mCamera, defCameraID);
            mRecorder.setCameraPreviewView(preview);
            // "#00000000" parses to a fully transparent colour, so this shows an empty, invisible
            // tip.
            setTipText("", "#00000000", "#00000000", null);
            startBtn.setOnTouchListener(VIDEO_BUTTON_TOUCH);

            // 判断sd卡是否存在
            if (FileUtil.isSDCardMounted()) {
                hasSDCard = true;
            } else {
                hasSDCard = false;
                LogUtils.debug(TAG, "SD卡不可用！");
            }
        }
    }

    //添加提示语
    public void setTipText(String tipWord, String backGroundColor, String textColor, Drawable leftDrawable) {
        if (leftDrawable == null) {
            tipText.setCompoundDrawables(null, null, null, null);
            tipText.setCompoundDrawablePadding(0);
        } else {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            tipText.setCompoundDrawables(leftDrawable, null, null, null);
            int dp2px = (int) DisplayUtils.getPxByDp((Activity) context, 5);
            tipText.setCompoundDrawablePadding(dp2px);
        }
        tipText.setText(tipWord);
        tipText.setTextColor(Color.parseColor(textColor));
        tipText.setBackgroundColor(Color.parseColor(backGroundColor));
    }

    private OnTouchListener VIDEO_BUTTON_TOUCH = new OnTouchListener() {
        // Tracks whether the finger is currently in the cancel zone, so the tip, timer and colour
        // change only when the finger crosses the threshold, not on every move.
        private boolean isCancel;
        // Set when the 9-second cap ends the recording during a move, so the following release
        // only resets the button instead of ending the recording a second time.
        private boolean isVoiceForceStop;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    startRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.debug(TAG, "MotionEvent.ACTION_UP");
                    // A release is ignored when the recording never started or no SD card was
                    // found.
                    if (isInitSuccess && hasSDCard) {
                        if (isVoiceForceStop) {
                            startBtn.setBackgroundResource(R.drawable.bg_record_unpress);
                            isVoiceForceStop = false;
                            setTipText("", "#00000000", "#00000000", null);
                        } else {
                            recordEnd(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mRecorder.isRecording() && isInitSuccess && hasSDCard) {
                        float upHeight = event.getY();
                        // A negative difference means the finger is above the press point; see
                        // CANCEL_RECORD_OFFSET for a worked example.
                        if (upHeight - mDownY < CANCEL_RECORD_OFFSET) {
                            if (!isCancel) {
                                isCancel = true;
                                LogUtils.debug(TAG, "取消录制视频");
                                setTipText("松手取消", "#f43059", "#ffffff", null);
                                createTimer();
                                setProgressColor("#F43059");
                            }
                        } else {
                            if (isCancel) {
                                isCancel = false;
                                LogUtils.debug(TAG, "正常录像");
                                setTipText("上滑取消", "#00000000", "#0ec587", leftDrawable);
                                createTimer();
                                setProgressColor("#0EC587");
                            }
                        }

                        LogUtils.debug(TAG, "getVideoTimeLength():" + getVideoTimeLength());
                        // The elapsed time is logged and checked on every move; the flag guard
                        // lets the cap end the recording at most once per gesture.
                        if (getVideoTimeLength() >= MAX_RECORD_TIME && !isVoiceForceStop) {
                            /** 录制时间超过最大时间，自动停止*/
                            LogUtils.debug(TAG, "强制停止");
                            isVoiceForceStop = true;
                            // The current move position is passed along, so a finger in the cancel
                            // zone at the cap discards the clip instead of sending it.
                            recordEnd(event);
                        }
                    } else {
                        // Returning false when not recording means this move event is not
                        // consumed.
                        return false;
                    }
                    break;
            }
            // Consuming ACTION_DOWN is needed for the later move and release events of the gesture
            // to reach this listener.
            return true;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which lets
     * background Timer threads update views safely. Message 1 clears the tip; any other value,
     * such as the 0 sent by closeProgress, stops and hides the progress bar.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setTipText("", "#00000000", "#00000000", null);
                    break;

                default:
                    progress.clearAnimation();
                    progress.setVisibility(GONE);
                    break;
            }
        }
    };

    private void startRecord() {
        // A second press while a recording is running is ignored.
        if (mRecorder.isRecording()) {
            LogUtils.debug(TAG, "正在录制中…");
            return;
        }

        if (hasSDCard) {
            if (!mRecorder.startRecording()) {
                isInitSuccess = false;
                LogUtils.debug(TAG, "录制失败…");
                ToastUtils.displayTextShort(context, "摄像头初始化失败");
            } else {
                isInitSuccess = true;
                // The path is saved right after a successful start, so later deletion or sending
                // refers to this recording.
                videoPath = mRecorder.getFilePath();
                LogUtils.debug(TAG, "开始录制");
                startBtn.setBackgroundResource(R.drawable.bg_record_pressed);
                setTipText("上滑取消", "#00000000", "#0ec587", leftDrawable);
                createTimer();
                initProgress();
            }
        } else {
            ToastUtils.displayTextShort(context, "没有SD卡");
        }
    }

    private void stopRecord() {
        LogUtils.debug(TAG, "结束录制");
        // The progress reset is posted as a handler message, so it runs after the current touch
        // event finishes.
        startBtn.setBackgroundResource(R.drawable.bg_record_unpress);
        closeProgress();
        mRecorder.stopRecording();
    }

    /**
     * Checks three cases in order: cancel zone, then shorter than 1000 ms, then success. For
     * example, a release in place after 800 ms deletes the file and shows the hold-longer tip. The
     * tip timer is cancelled first so a pending three-second clear cannot wipe the tip set here.
     */
    private void recordEnd(MotionEvent event) {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }

        float upHeight = event.getY();
        if (upHeight - mDownY < CANCEL_RECORD_OFFSET) {
            LogUtils.debug(TAG, "录像被取消");
            setTipText("", "#00000000", "#00000000", null);
            stopRecord();
            deleteVideoFile();
        } else if (getVideoTimeLength() < 1000L) {
            LogUtils.debug(TAG, "录像时间太短");
            stopRecord();
            deleteVideoFile();
            setTipText("手指不要放开", "#f43059", "#ffffff", null);
            // This delayed clear is posted directly to the handler rather than through showTimer,
            // so cancelling showTimer does not stop it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "重置提示区");
                    setTipText("", "#00000000", "#00000000", null);
                }
            }, 1000L);
        } else {
            LogUtils.debug(TAG, "录像成功,保存中...");
            setTipText("", "#00000000", "#00000000", null);
            stopRecord();
            // With no path, nothing is sent and the camera stays open.
            if (videoPath == null) {
                LogUtils.debug(TAG, "视频录制失败，地址为空");
            } else {
                // The camera is released before the listener runs, so the preview stops once a
                // clip is handed over.
                releaseCamera();
                if (onRecordSendListener != null) {
                    onRecordSendListener.onRecordSend(videoPath);
                }
            }
        }
    }

    /**
     * Any earlier timer is cancelled, so only the latest tip change gets cleared; each call starts
     * a new Timer thread that fires once after 3000 ms.
     */
    public void createTimer() {
        if (showTimer != null) {
            showTimer.cancel();
        }
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Message 1 reaches the handler's tip-clearing branch on the main thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 3000L);
    }

    /**
     * Current wall-clock milliseconds minus the recorder's start time; this is only meaningful
     * once a recording has started.
     */
    public long getVideoTimeLength() {
        return System.currentTimeMillis() - mRecorder.getStartTime();
    }

    private void initProgress() {
        LogUtils.debug(TAG, "初始化进度条");
        setProgressColor("#0EC587");
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(mProgressScale);
    }

    private void closeProgress() {
        LogUtils.debug(TAG, "重置进度条");
        // Message 0 falls into the handler's default branch, which stops the animation and hides
        // the progress bar.
        handler.sendEmptyMessage(0);
    }

    public void setProgressColor(String colorStr) {
        int color = Color.parseColor(colorStr);
        progress.setBackgroundColor(color);
    }

    public interface OnRecordSendListener {
        void onRecordSend(String videoPath);
    }

    /**
     * The preview callback is cleared before the preview stops and the camera is released; setting
     * the field to null makes repeated calls do nothing.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void deleteVideoFile() {
        // Deletes the file from the most recent successful start; videoPath is null if no
        // recording has ever started.
        FileUtil.deleteFile(videoPath);
    }

    /**
     * Stops any recording from outside the touch flow and discards the file only if a recording
     * was in progress; the camera is left open.
     */
    public void interruptRecord() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        setTipText("", "#00000000", "#00000000", null);
        if (mRecorder != null) {
            boolean isRecording = mRecorder.isRecording();
            mRecorder.stopRecording();
            if (isRecording) {
                deleteVideoFile();
            }
        }
    }

    public void setOnRecordSendListener(OnRecordSendListener onRecordSendListener) {
        this.onRecordSendListener = onRecordSendListener;
    }

}
