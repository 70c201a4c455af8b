/*
 * A circular record button: a centered icon ringed by a progress circle that fills over a set
 * duration, driven by a background Timer whose ticks reach the UI thread through a Handler. Setup
 * reads the icon, colors and content size from attributes, inflates the child layout, and then
 * sizes both children in onFinishInflate. A click while idle only notifies RecordProgressListener,
 * so the owner must call startRunning itself. A run ends either in success when the end time
 * passes or through stopProgress, and both outcomes are reported via RecordProgressCallback.
 * mIsRunning is set when startRunning is called and cleared only when the Handler handles the
 * final message.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.ui.R;
import com.example.ui.utils.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音的视图
 */
public class RecordProgress extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "RecordProgress";

    private static final int PROGRESS_REFRESH = 20;//20毫秒刷新

    private CircleProgress mCircleProgress;
    private int mRecordProgressBackgroundColor;
    private ImageView mCoreIcon;
    private int mRecordIcon;
    private int mRecordBackgroundColor;
    private int mRecordUnBackgroundColor;
    private float mRecordContentWidth;
    private float mRecordContentHeight;
    //录音结束的时间
    private long mClickCurrentTime;
    //最大延续的时间值
    private long mContinuedTime;
    //定时器
    private Timer mUpdateProgressTimer;
    //定时器任务
    private ProgressTimerTask mProgressTimerTask;
    //执行中点击是否停止
    private boolean mIsExecutionClick = false;
    private RecordProgressListener mRecordProgressListener;
    //是否正在执行
    private boolean mIsRunning = false;
    //控件是否可用
    private boolean mIsEnabled = true;

    public RecordProgress(@NonNull Context context) {
        super(context);
        init(context,null);
        // The code-only constructor calls onFinishInflate itself, because that callback comes only
        // from XML inflation and the children would otherwise never be looked up or sized.
        onFinishInflate();
    }

    public RecordProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RecordProgress(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs) {

        setGravity(Gravity.CENTER);

        // With null attrs every lookup returns its default: no icon or background resources, white
        // for the progress color, and 100dp converted to pixels for both sides.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RecordProgress);
        mRecordIcon = a.getResourceId(R.styleable.RecordProgress_record_icon, 0);
        mRecordBackgroundColor = a.getResourceId(R.styleable.RecordProgress_record_background_color, 0);
        mRecordUnBackgroundColor = a.getResourceId(R.styleable.RecordProgress_record_un_background_color, 0);
        mRecordProgressBackgroundColor = a.getColor(R.styleable.RecordProgress_record_progress_background_color,ContextCompat.getColor(context, android.R.color.white));
        mRecordContentWidth = a.getDimension(R.styleable.RecordProgress_record_conent_width, DisplayUtil.dip2px(context,100));
        mRecordContentHeight = a.getDimension(R.styleable.RecordProgress_record_conent_height, DisplayUtil.dip2px(context,100));
        a.recycle();

        // Children are attached here in the constructor, so they already exist when
        // onFinishInflate looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_record_progress, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCoreIcon = (ImageView) findViewById(R.id.core_icon);
        ViewGroup.MarginLayoutParams coreLayoutParams = (MarginLayoutParams) mCoreIcon.getLayoutParams();
        coreLayoutParams.width = (int) mRecordContentWidth;
        coreLayoutParams.height = (int) mRecordContentHeight;
        mCoreIcon.setLayoutParams(coreLayoutParams);

        mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress);
        //设置宽高
        MarginLayoutParams layoutParams = (MarginLayoutParams) mCoreIcon.getLayoutParams();
        layoutParams.width = (int) mRecordContentWidth;
        layoutParams.height = (int) mRecordContentHeight;
        mCircleProgress.setLayoutParams(layoutParams);
        // 10000 is the scale ProgressTimerTask computes, so a tick's value is the elapsed fraction
        // in hundredths of a percent.
        mCircleProgress.setMax(10000);
        mCircleProgress.setFinishedStrokeColor(mRecordProgressBackgroundColor);
        // Stroke and padding scale with the content width: for 200px the stroke is 200/22 ≈ 9.09px
        // and the padding is 200/8 = 25px.
        mCircleProgress.setFinishedStrokeWidth(mRecordContentWidth/22);
        mCircleProgress.setUnfinishedStrokeWidth(mRecordContentWidth/22);
        mCoreIcon.setImageResource(mRecordIcon);
        mCoreIcon.setBackgroundResource(mRecordBackgroundColor);
        int padding = (int) (mRecordContentWidth/8);
        mCoreIcon.setPadding(padding,padding,padding,padding);
        // The whole layout is the click target, not only the icon.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while disabled. While running, a click stops the run only after
        // setExecutionClick(true). A click never starts a run by itself.
        if (mIsEnabled) {
            if (mIsRunning) {//正在执行时，由mIsExecutionClick决定点击是否停止
                if (mIsExecutionClick) {
                    stopProgress();
                }
            } else {//未执行时通知点击监听
                if (mRecordProgressListener != null) {
                    mRecordProgressListener.recordProgressClick(v);
                }
            }
        }
    }

    /**
     * 开始执行
     */
    public void startRunning() {
        mIsRunning = true;
        // The end time is fixed once here and each tick measures against it rather than counting
        // ticks, so late ticks don't slow the fill. With the default continued time of 0 the end
        // time equals the start, so the first tick normally goes straight to success without
        // dividing by it.
        mClickCurrentTime = System.currentTimeMillis() + mContinuedTime;//当前时间加上延续的时间
        startProgressTimer();
        // The start callback fires synchronously on the caller's thread, unlike stop and success,
        // which arrive through the Handler.
        recordProgressStart();
    }

    public void setMaxProgress(int max) {
        if (mCircleProgress != null) {
            mCircleProgress.setMax(max);
        }
    }

    public void setProgress(int progress) {
        if (mCircleProgress != null) {
            mCircleProgress.setProgress(progress);
        }
    }

    /**
     * 设置点击事件是否生效
     */
    public void setExecutionClick(boolean isClick) {
        mIsExecutionClick = isClick;
    }


    /**
     * 设置延续的时间
     */
    public void setContinuedTime(long time) {
        this.mContinuedTime = time;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the flag checked in onClick and the icon background change; super.setEnabled is not
        // called, so the view's own enabled state is left as it was.
        this.mIsEnabled = enabled;
        if (mCoreIcon != null) {
            mCoreIcon.setBackgroundResource(mIsEnabled ? mRecordBackgroundColor : mRecordUnBackgroundColor);
        }
    }

    /**
     * Runs on the Timer's own thread, so it touches no views and only posts messages.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= mClickCurrentTime) {
                successProgress();
                Log.w(TAG, "执行中完成");
            } else {
                // Example: with a 5000ms duration and 1250ms left, 1250/5000 = 0.25, then 1 - 0.25
                // = 0.75, giving progress 7500 of 10000.
                double residueTime = (double) (mClickCurrentTime - currentTime);
                double runTime = residueTime / mContinuedTime;
                runTime = 1 - runTime;
                int dexProgress = (int) (runTime * 10000);
                sendProgressMessage(dexProgress, PROGRESS_RUNNING);
            }
        }
    }

    /**
     * FLAG_RECORD_PROGRESS goes in Message.what and the PROGRESS_ states in arg1, so sharing the
     * value 1 with PROGRESS_START causes no clash.
     */
    private static final int FLAG_RECORD_PROGRESS = 1;
    public static final int PROGRESS_START = 1;
    public static final int PROGRESS_RUNNING = 2;
    public static final int PROGRESS_SUCCESS = 3;
    public static final int PROGRESS_STOP = 4;


    /**
     * 开启计时器
     */
    private void startProgressTimer() {
        //关闭定时器
        cancelProgressTimer();

        // The cancel above keeps a repeated startRunning to a single ticking task; a cancelled
        // Timer cannot be rescheduled, so both objects are created anew.
        Log.w(TAG, "开启定时器");
        mUpdateProgressTimer = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        //开启定时器
        mUpdateProgressTimer.schedule(mProgressTimerTask, 0, PROGRESS_REFRESH);
    }

    /**
     * 关闭计时器
     */
    public void cancelProgressTimer() {
        Log.w(TAG, "关闭定时器");
        // The null checks let this run before any timer exists. When called from the task on the
        // success path, the current run finishes and no further ticks are scheduled.
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    /**
     *   进度更新的Handler
     */
    private Handler mProgressHandler = new Handler() {
        // The Handler is built at field initialization with no Looper argument, so it is bound to
        // the thread constructing the view, normally the UI thread, and may update the circle
        // here.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_RECORD_PROGRESS:
                    //设置进度条
                    int progress = 0;
                    switch (msg.arg1) {
                        case RecordProgress.PROGRESS_START:
                            //不生效
                            break;
                        case RecordProgress.PROGRESS_RUNNING:
                            progress = msg.arg2;
                            break;
                        case RecordProgress.PROGRESS_SUCCESS:
                            // The 10000 sent with success is ignored and the ring resets to 0.
                            // mIsRunning clears only now, so a click between the timer's cancel
                            // and this message still sees a running state.
                            progress = 0;
                            mIsRunning = false;
                            recordProgressSuccess();
                            break;
                        case RecordProgress.PROGRESS_STOP:
                            progress = 0;
                            mIsRunning = false;
                            recordProgressStop();
                            break;
                    }
                    // Every branch ends here, including the no-op START and any unknown arg1, so
                    // those leave the ring at 0.
                    mCircleProgress.setProgress(progress);
                    break;
            }
        }
    };

    public void stopProgress() {
        // Messages are handled in order, so RUNNING ticks posted before the cancel are applied
        // first and STOP's reset to 0 comes last.
        cancelProgressTimer();
        sendProgressMessage(0, PROGRESS_STOP);
    }

    private void successProgress() {
        //关闭并且重置
        cancelProgressTimer();
        sendProgressMessage(10000, PROGRESS_SUCCESS);
    }

    private void sendProgressMessage(int progress, int state) {
        // obtainMessage takes a pooled Message already targeted at this Handler.
        Message message = mProgressHandler.obtainMessage();
        message.what = FLAG_RECORD_PROGRESS;
        message.arg2 = progress;
        message.arg1 = state;
        mProgressHandler.sendMessage(message);
    }


    private void recordProgressStart() {
        if (mRecordProgressCallback != null) {
            mRecordProgressCallback.recordProgressStart();
        }
    }

    private void recordProgressStop() {
        if (mRecordProgressCallback != null) {
            mRecordProgressCallback.recordProgressStop();
        }
    }

    private void recordProgressSuccess() {
        // Resets the ring before the callback; the Handler writes 0 again after this returns.
        mCircleProgress.setProgress(0);

        if (mRecordProgressCallback != null) {
            mRecordProgressCallback.recordProgressSuccess();
        }
    }

    public void setRecordProgressListener(RecordProgressListener recordProgressListener) {
        this.mRecordProgressListener = recordProgressListener;
    }

    /**
     * Receives only clicks made while idle and enabled.
     */
    public interface RecordProgressListener{
        void recordProgressClick(View view);
    }

    public void setRecordProgressCallback(RecordProgressCallback recordProgressCallback) {
        this.mRecordProgressCallback = recordProgressCallback;
    }

    private RecordProgressCallback mRecordProgressCallback;

    /**
     * Start arrives on the thread calling startRunning; stop and success arrive on the Handler's
     * thread.
     */
    public interface RecordProgressCallback{

        void recordProgressStart();

        void recordProgressStop();

        void recordProgressSuccess();
    }
}
