/*
 * Records a short video while the user holds the record button, then hands the saved clip to
 * VideoPlayerActivity. onCreate opens the camera, configures a WXLikeVideoRecorder at 320x240 and
 * attaches the button's touch listener, finishing at once if the camera or its preview cannot be
 * set up. A press starts recording, sliding more than UP_SLIDE_SPACE pixels above the button marks
 * the take for cancel, and release or the recorder's stop callback funnels into recordEnd.
 * recordEnd then deletes the file or opens the player. The touch handler, recorder callbacks and
 * lifecycle hooks share the recorder, the last touch event, a 3-second tip timer and the
 * audio-focus flag.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.wk.api.video.utils.FileUtil;
import com.jalvilio.wk.api.video.wxlikevideo.camera.CameraHelper;
import com.jalvilio.wk.api.video.wxlikevideo.recorder.WXLikeVideoRecorder;
import com.jalvilio.wk.api.video.wxlikevideo.views.CameraPreviewView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.VideoPlayerActivity;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 视频录制布局类
 */
public class NewRecordVideoActivity extends BaseActivity
{
    private static final String TAG = "NewRecordVideoActivity";

    // 视频录制时间拍摄最大时间：毫秒
    public final static long RECORD_MAX_TIME_LENGTH = 8 * 1000;

    /**
     * Intent extra key, read in onCreate and passed on unchanged to VideoPlayerActivity.
     */
    public static final String FROM_WHERE = "fromWhere";

    public static final int CLASS_TYPE = 0;// 班级卷
    public static final int LEARNING_TYPE = 1;// 学习卷

    // 获取System的录音焦点
    private boolean mAudioFocus;
    private String groupId;
    private String groupName;
    /**
     * Defaults to CLASS_TYPE when the intent has no FROM_WHERE extra, and is forwarded with the
     * finished clip.
     */
    private int type = CLASS_TYPE;
    /**
     * Pixels the finger must travel above the button's top edge to count as a cancel; the slide
     * must be strictly more than this. The touch handler and recordEnd both use it.
     */
    private static int UP_SLIDE_SPACE = 20;

    /**
     * Cleared only when attaching the camera to the preview view throws; onCreate then finishes
     * the activity.
     */
    private boolean isOpenedCamera = true;
    private Camera mCamera;
    private WXLikeVideoRecorder mRecorder;

    private AudioManager mAudioManager;
    private Animation mProgressScale;

    /**
     * Set by the recorder's audio-failure callback and reset on every press; while it is set, move
     * and release events are ignored.
     */
    private boolean audioInitFailed = false;
    @InjectView(R.id.camera_preview)
    private CameraPreviewView cameraPreviewView;
    @InjectView(R.id.progress)
    private View progress;
    @InjectView(R.id.button_start)
    private Button startBtn;
    @InjectView(R.id.cancelBtn)
    private TextView cancelBtn;
    @InjectView(R.id.cancelLayout)
    private RelativeLayout cancelLayout;
    @InjectView(R.id.tipText)
    private TextView tipText;

    /**
     * Icon drawn to the left of the "上滑取消" tip; loaded once in onCreate.
     */
    private Drawable leftDrawable;

    /**
     * One-shot timer that clears the tip after 3 seconds. At most one is pending, because
     * createTimer cancels the previous one before scheduling.
     */
    private Timer showTimer;

    /**
     * Timer and recorder callbacks send messages here. what == 1 blanks the tip; any other value
     * stops and hides the progress bar, as closeProgress does with 0.
     */
    protected Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    setTipText("", "#00000000", "#00000000", null);
                    break;
                default:
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
            }
        }
    };

    private static final int OUTPUT_WIDTH = 320;
    private static final int OUTPUT_HEIGHT = 240;

    /**
     * Last touch event on the record button. The stop-record callback reuses it so recordEnd can
     * read the finger's Y position, and it stays null until the first touch.
     */
    private MotionEvent event;

    private View.OnTouchListener VIDEO_BUTTON_TOUCH = new View.OnTouchListener()
    {
        // 强制停止
        private boolean isForceStop = false;
        // 取消录制
        private boolean isCancelRecord = false;

        public boolean onTouch(View view, MotionEvent event)
        {
            // Saved before the switch so the recorder's stop callback sees the most recent
            // position.
            NewRecordVideoActivity.this.event = event;

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    // 录音初始化
                    mRecorder.initRecorder();
                    // Kept disabled for the whole press and re-enabled on ACTION_UP.
                    cancelBtn.setEnabled(false);

                    LogUtils.debug(TAG, "MotionEvent.ACTION_DOWN");
                    audioInitFailed = false;
                    isCancelRecord = isForceStop = false;
                    // 开始录像
                    if (startRecord())
                    {
                        // Progress bar, pressed background, tip and timer are shown only if
                        // recording actually started.
                        initProgress();

                        startBtn.setBackgroundResource(R.drawable.bg_record_pressed);

                        createTimer();
                        setTipText("上滑取消", getResources().getColor(R.color.color_transparent), SkinResourcesUtils.getColor(R.color.skin_color),
                                leftDrawable);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    // 如果录音初始化失败或已经强制停止录制
                    if (audioInitFailed || isForceStop)
                    {
                        // After an audio failure or a forced stop, the rest of this gesture's
                        // moves are ignored.
                        return false;
                    }

                    if (null == mRecorder)
                    {
                        LogUtils.debug(TAG, "mRecorder为空");
                        return false;
                    }

                    if (!mRecorder.isRecording())
                    {
                        LogUtils.debug(TAG, "没有在录制");
                        return false;
                    }

                    // getY is relative to the button, so above its top edge it is negative. For
                    // example, y = -35 gives moveSpace 35 > 20 and cancels, while y = -10 gives 10
                    // and does not.
                    int moveSpace = (int) (0 - event.getY());
                    if (moveSpace > UP_SLIDE_SPACE)
                    {
                        // Reacts only to the change of state, so the tip, timer and colour are not
                        // reset on every move event.
                        if (!isCancelRecord)
                        {
                            isCancelRecord = true;
                            LogUtils.debug(TAG, "录制取消");
                            createTimer();
                            setTipText("松手取消", "#f43059", "#ffffff", null);
                            setProgressColor("#F43059");
                        }
                    }
                    else
                    {
                        if (isCancelRecord)
                        {
                            isCancelRecord = false;
                            LogUtils.debug(TAG, "正常录像");
                            createTimer();
                            setTipText("上滑取消", getResources().getColor(R.color.color_transparent), SkinResourcesUtils.getColor(R.color.skin_color),
                                    leftDrawable);

                            int color = SkinResourcesUtils.getColor(R.color.skin_color);
                            progress.setBackgroundColor(color);
                        }
                    }

                    LogUtils.debug(TAG, "getVideoTimeLength():" + getVideoTimeLength());
                    // The limit converts to microseconds: (8000 + 100) * 1000 = 8,100,000, so the
                    // recording is force-stopped once it passes 8.1 seconds while the finger is
                    // still down.
                    if (getVideoTimeLength() >= (RECORD_MAX_TIME_LENGTH + 100) * 1000 && !isForceStop)
                    {
                        isForceStop = true;
                        recordEnd(event, false, 0);
                        return false;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    cancelBtn.setEnabled(true);
                    LogUtils.debug(TAG, "MotionEvent.ACTION_UP");
                    if (audioInitFailed)
                    {
                        return false;
                    }
                    else
                    {
                        // A forced stop has already run recordEnd during ACTION_MOVE, so only the
                        // button and tip are reset here.
                        if (isForceStop)
                        {
                            startBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.bg_record_unpress));
                            setTipText("", "#00000000", "#00000000", null);
                        }
                        else
                        {
                            // A normal release. recordEnd reads this event's Y position to decide
                            // between cancel and keep.
                            recordEnd(event, false, 0);
                        }
                    }
                    break;

                default:
                    break;
            }
            // Returning true consumes the gesture so the button keeps receiving MOVE and UP
            // events.
            return true;
        }
    };

    /**
     * 音频焦点监听
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        // Any gain variant sets mAudioFocus and any loss variant clears it. abandonAudioFocus only
        // releases focus while the flag is set.
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;

                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int cameraId = CameraHelper.getDefaultCameraID();

        mCamera = CameraHelper.getCameraInstance(cameraId);

        // Without a camera the activity finishes before any layout is set.
        if (mCamera == null)
        {
            ToastUtils.displayTextShort(NewRecordVideoActivity.this, "打开相机失败");
            finish();
        }
        else
        {
            // Each session records to a new id under /jalvilio/videos/.
            mRecorder = new WXLikeVideoRecorder(this, "/jalvilio/videos/", UUIDUtils.createId());

            // Frames are output at 320x240.
            mRecorder.setOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);

            // 音频初始化失败回调监听
            mRecorder.setOnAudioInitFailedListener(new WXLikeVideoRecorder.OnAudioInitFailedListener()
            {
                @Override
                public void audioInitFailed()
                {
                    // The flag is set first, so any later move or release events are ignored. The
                    // isInit branch of recordEnd never reads the motion event, so null is
                    // acceptable here.
                    audioInitFailed = true;
                    recordEnd(null, true, 0);
                }
            });

            // 录制停止时的回调
            mRecorder.setOnStopRecordListener(new WXLikeVideoRecorder.OnStopRecordListener()
            {
                @Override
                public void stopRecord(long timestamp)
                {
                    LogUtils.debug(TAG, "getVideoTimeLength():" + getVideoTimeLength());
                    // Skipped until the button has been touched, because recordEnd needs an event
                    // to read the slide distance.
                    if (NewRecordVideoActivity.this.event != null)
                    {
                        // A positive timestamp here takes precedence over getVideoTimeLength when
                        // recordEnd checks the minimum length.
                        recordEnd(NewRecordVideoActivity.this.event, false, timestamp);
                    }
                }
            });

            setContentView(R.layout.activity_new_recorder);

            Intent intent = getIntent();
            if (intent != null)
            {
                // Group extras are only carried through to the player intent in recordEnd.
                groupId = intent.getStringExtra("groupId");
                groupName = intent.getStringExtra("groupName");
                type = intent.getIntExtra(FROM_WHERE, CLASS_TYPE);
            }

            // 获取AudioManager系统录音服务
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // 请求获取录音焦点
            requestAudioFocus();

            progress.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancelLayout.getLayoutParams();

            // Sets the cancel area's height to 96, converted by DisplayUtils.getRealPx.
            lp.height = DisplayUtils.getRealPx(this, 96);

            leftDrawable = SkinResourcesUtils.getDrawable(R.drawable.icon_record_up);

            mProgressScale = AnimationUtils.loadAnimation(this, R.anim.progress_scale);

            try
            {
                // A failure here, for example when camera permission is denied, is caught so the
                // activity can show a toast and finish instead of crashing.
                cameraPreviewView.setCamera(mCamera, cameraId);
            }
            catch (Exception exception)
            {
                LogUtils.debug(TAG, "preview failed");
                isOpenedCamera = false;
            }

            if (!isOpenedCamera)
            {
                ToastUtils.displayTextShort(NewRecordVideoActivity.this, "打开相机失败，请允许摄像头权限");
                finish();
            }
            else
            {
                mRecorder.setCameraPreviewView(cameraPreviewView);

                // The touch listener is attached only once a preview is running, so a press can
                // never reach an unconfigured recorder.
                startBtn.setOnTouchListener(VIDEO_BUTTON_TOUCH);

                setTipText("", "#00000000", "#00000000", null);

                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        finish();
                    }
                });

                ClosePlayer();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Discards the recorder's current file before leaving, so a back press keeps no clip.
        deleteVideoFile();
        abandonAudioFocus();
        finish();
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();

        // 若录制状态时，强制停留回收资源
        // 结束音频焦点
        abandonAudioFocus();

        if (mRecorder != null)
        {
            // 是否能删除文件，主要视是否录制中
            boolean isDelete = mRecorder.isRecording();
            // Stopping is unconditional, but the file is deleted only when a recording was in
            // progress, so a half-finished take is never left behind.
            mRecorder.stopRecording();

            LogUtils.debug(TAG, "onPause--stopRecording");

            if (isDelete)
            {
                FileUtil.deleteFile(mRecorder.getFilePath());
            }

        }

        // Here the camera and recorder are released only when the activity is really closing. A
        // plain pause keeps them for onResume; onDestroy releases the camera in any other case.
        if (this.isFinishing())
        {
            releaseCamera();// 释放camera
            // After this, getVideoTimeLength falls back to the wall clock and the null checks
            // elsewhere skip recorder calls.
            mRecorder = null;
        }

    }

    @Override
    protected void onDestroy()
    {
        // Has no effect when onPause already released the camera, because releaseCamera nulls
        // mCamera.
        releaseCamera();
        super.onDestroy();
    }

    /*
     * 窗口失去焦点时中断录像
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Any loss of window focus, such as a dialog or the notification shade, aborts and
        // discards the current take.
        if (!hasFocus)
        {
            interruptRecord();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 录像中断的回调
     */
    public void interruptRecord()
    {
        // Cancels the pending tip timer and resets the button, tip and progress bar, then stops
        // the recorder. The output file is deleted only when the recorder was still recording.
        if (null != showTimer)
        {
            showTimer.cancel();
            showTimer = null;
        }

        LogUtils.debug(TAG, "录像被中断");

        startBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.bg_record_unpress));

        setTipText("", "#00000000", "#00000000", null);

        closeProgress();

        if (mRecorder != null)
        {
            // 是否能删除文件，主要视是否录制中
            boolean isDelete = mRecorder.isRecording();
            mRecorder.stopRecording();
            LogUtils.debug(TAG, "interruptRecord--stopRecording");
            if (isDelete)
            {
                FileUtil.deleteFile(mRecorder.getFilePath());
            }
        }
    }

    private void releaseCamera()
    {
        if (mCamera != null)
        {
            // The preview callback is cleared and the preview stopped before release. Nulling the
            // field makes a second call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();

            mCamera.release();
            mCamera = null;
        }
    }

    private void initProgress()
    {
        // Resets the colour, which a cancel slide may have turned red, then starts the
        // progress_scale animation on the bar.
        int color = SkinResourcesUtils.getColor(R.color.skin_color);
        progress.setBackgroundColor(color);
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(mProgressScale);
    }

    private void closeProgress()
    {
        LogUtils.debug(TAG, "重置进度条");
        // Hiding is done through the handler rather than directly, so it runs on the handler's
        // thread.
        handler.sendEmptyMessage(0);
    }

    public void setProgressColor(String progressColor)
    {
        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
        // anything else.
        progress.setBackgroundColor(Color.parseColor(progressColor));
    }

    public void setTipText(String showText, String backGroundColor, String textColor, Drawable d)
    {
        if (d == null)
        {
            tipText.setCompoundDrawables(null, null, null, null);
            tipText.setCompoundDrawablePadding(0);
        }
        else
        {
            // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
            // width and height. A null drawable clears the icon and its 5dp padding.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tipText.setCompoundDrawables(d, null, null, null);
            tipText.setCompoundDrawablePadding((int) DisplayUtils.getPxByDp(this, 5));
        }
        tipText.setText(showText);

        // Colours are parsed from strings here. "#00000000" has zero alpha, so text and background
        // become invisible.
        tipText.setTextColor(Color.parseColor(textColor));
        tipText.setBackgroundColor(Color.parseColor(backGroundColor));
    }

    /**
     * Same as the string overload, but the colours are already resolved ints, such as skin or
     * resource colours.
     */
    public void setTipText(String showText, int backGroundColor, int textColor, Drawable d)

    {
        if (d == null)
        {
            tipText.setCompoundDrawables(null, null, null, null);
            tipText.setCompoundDrawablePadding(0);
        }
        else
        {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tipText.setCompoundDrawables(d, null, null, null);
            tipText.setCompoundDrawablePadding((int) DisplayUtils.getPxByDp(this, 5));
        }
        tipText.setText(showText);

        tipText.setTextColor(textColor);
        tipText.setBackgroundColor(backGroundColor);
    }

    public void createTimer()
    {
        if (null != showTimer)
        {
            showTimer.cancel();
            showTimer = null;
        }
        // The TimerTask runs on the Timer's background thread, so it only posts message 1 to the
        // handler and does not touch views itself.
        showTimer = new Timer();
        showTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 3000);
    }

    /**
     * 获取视频总时长
     * 
     * @return 时长（微秒）
     */
    public long getVideoTimeLength()
    {
        // Returns microseconds, either the recorder's timestamp or elapsed wall-clock time scaled
        // by 1000.
        long timeLength = 0;
        if (mRecorder == null)
        {
            // Fallback once mRecorder is null. For example, 1500 ms since startTime gives
            // 1,500,000 µs.
            long time = System.currentTimeMillis();
            LogUtils.debug(TAG, "当前时间：" + time);
            // 为了单位统一 所以乘以该值
            timeLength = (time - startTime) * 1000;
        }
        else
        {
            timeLength = mRecorder.getTimestamp();
        }
        return timeLength;
    }

    /**
     * Set only when startRecording succeeds; used only by the wall-clock fallback in
     * getVideoTimeLength.
     */
    private long startTime;

    private boolean startRecord()
    {
        boolean success = false;
        // A second press while already recording shows a toast and returns false, so the caller
        // skips the progress and tip setup.
        if (mRecorder.isRecording())
        {
            ToastUtils.displayTextShort(NewRecordVideoActivity.this, "正在录制中…");
        }
        else
        {
            if (prepareVideoRecorder())
            {
                // 删除原来录制的文件
                deleteVideoFile();
                // Any exception from startRecording is logged and leaves success false; the log
                // names a likely missing audio permission.
                try
                {
                    if (mRecorder.startRecording())
                    {
                        LogUtils.debug(TAG, "视频路径：" + mRecorder.getFilePath());
                        startTime = System.currentTimeMillis();
                        LogUtils.debug(TAG, "开始时间：" + startTime);
                        success = true;
                    }
                    else
                    {
                        ToastUtils.displayTextShort(NewRecordVideoActivity.this, "录制失败…");
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "录制失败，可能是语音权限没开");
                }
            }
        }
        return success;
    }

    private boolean prepareVideoRecorder()
    {
        boolean init = true;
        // The only check is that the SD card is mounted; a false result shows a toast and blocks
        // the start.
        if (!FileUtil.isSDCardMounted())
        {
            ToastUtils.displayTextShort(this, "SD卡不可用");
            init = false;
        }
        return init;
    }

    public void deleteVideoFile()
    {
        if (mRecorder != null)
        {
            String path = mRecorder.getFilePath();
            // A null path means there is nothing to delete.
            if (path != null)
            {
                FileUtil.deleteFile(path);
            }
        }
    }

    /**
     * Touch/Timer 共同处理录制结束回调
     */
    private void recordEnd(MotionEvent motionEvent, boolean isInit, long timestamp)
    {
        // When isInit is true, the audio-init failure path posts an interrupt and a permission
        // toast to the handler. Otherwise the timer, button, progress bar and recorder are
        // stopped, and the take is deleted or handed to the player.
        if (isInit)
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    // 停止录制
                    interruptRecord();

                    ToastUtils.displayTextShort(NewRecordVideoActivity.this, "无法获取录音权限");
                }
            });
        }
        else
        {
            // Read before stopRecording so the length reflects the recording just made.
            long timeLength = getVideoTimeLength();
            LogUtils.debug(TAG, "视频时长：" + timeLength + "微秒");

            // 关闭计时
            if (null != showTimer)
            {
                showTimer.cancel();
                showTimer = null;
            }
            startBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.bg_record_unpress));
            closeProgress();
            if (mRecorder != null)
            {
                mRecorder.stopRecording();
                LogUtils.debug(TAG, "recordEnd--stopRecording");
            }

            // This branch reads motionEvent, so callers that pass isInit false must supply a
            // non-null event.
            int moveSpace = (int) (0 - motionEvent.getY());
            // 如果上滑取消录制 则停止录制 删除视频文件
            if (moveSpace > UP_SLIDE_SPACE)
            {
                LogUtils.debug(TAG, "录像被取消");
                deleteVideoFile();
                setTipText("", "#00000000", "#00000000", null);
            }
            else
            {
                // The recorder's stop timestamp wins when it is positive. Anything under 1,000,000
                // µs is discarded: 800,000 µs deletes the file and shows "手指不要放开", while 2,500,000
                // µs opens the player.
                long duration = timeLength;
                if (timestamp > 0)
                {
                    duration = timestamp;
                }

                // 如果时间太短 则停止录制，删除视频
                if (duration < 1 * 1000 * 1000)
                {
                    LogUtils.debug(TAG, "录像时间太短");

                    deleteVideoFile();
                    // The warning tip clears itself after 3 seconds.
                    createTimer();
                    setTipText("手指不要放开", "#f43059", "#ffffff", null);
                }// 成功录制 则停止录制 进入预览
                else
                {
                    LogUtils.debug(TAG, "录像成功,保存中...");

                    setTipText("", "#00000000", "#00000000", null);

                    // The file path is added only while the recorder exists; the type and group
                    // extras are always passed through.
                    Intent i = new Intent(NewRecordVideoActivity.this, VideoPlayerActivity.class);
                    if (mRecorder != null)
                    {
                        i.putExtra("videoPath", mRecorder.getFilePath());
                    }
                    i.putExtra(FROM_WHERE, type);
                    i.putExtra("groupId", groupId);
                    i.putExtra("groupName", groupName);
                    startActivity(i);
                    // The recorder is finishing here, so onPause will release the camera and drop
                    // the recorder.
                    finish();
                }
            }
        }
    }

    /**
     * 申请音频焦点
     */
    private void requestAudioFocus()
    {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        // Focus is requested only when it is not already held, as transient focus on the music
        // stream. A refusal is logged and leaves the flag false.
        if (!mAudioFocus)
        {
            int result = mAudioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mAudioFocus = true;
            }
            else
            {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * 放弃音频焦点
     */
    private void abandonAudioFocus()
    {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Does nothing unless focus is held, so repeated calls from onPause and onBackPressed are
        // harmless.
        if (mAudioFocus)
        {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }
}
