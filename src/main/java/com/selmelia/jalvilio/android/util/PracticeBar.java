/*
 * Runs a timed 0–100 progress bar for playback or recording, switching between two bars looked up
 * in the activity's layout. startProgressBar records a start time and duration, shows one bar and
 * hides the other, then posts timerCallback. Each tick becomes a TIME_INTERVAL_CALLBACK message
 * that MyTimerHandler uses to recompute progress from elapsed time, reposting every 100 ms. When
 * the duration has passed, the bar is filled, ticking stops and OnProgressFinish receives the
 * activity.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.selmelia.jalvilio.android.R;

import java.lang.ref.WeakReference;

public class PracticeBar
{
  /**
   * Used as the message code that marks a tick, not as a delay; ticks are spaced 100 ms apart.
   */
  public static final int TIME_INTERVAL_CALLBACK = 2000;

  public static final int STATUS_IDLE = 1000; // 初始状态
  public static final int STATUS_PREPARE_TO_PLAY = 1001; // 准备播放
  public static final int STATUS_PLAYING = 1002; // 播放中
  public static final int STATUS_PREPARE_TO_RECORD = 1003; // 准备录音
  public static final int STATUS_RECORDING = 1004; // 录音中
  public static final int STATUS_WAITING_FOR_RESULT = 1005; // 等待返回结果
  public static final int STATUS_SCORE_ERROR = 1006; // 评分有误
  public static final int STATUS_SCORE_PASS = 1007; // 合格
  public static final int STATUS_SCORE_FAIL = 1008; // 不合格

  // 异常
  public static final int STATUS_ENGINE_LOADING = 1100; // 录音初始化中
  public static final int STATUS_ENGINE_ERROR = 1101;

  private Activity activity = null;
  private ProgressBar progressPlay = null;
  private ProgressBar progressRecord = null;
  private ProgressBar progressBar = null;
  private long startProgressTimestamp;
  private long progressDuration;

  private String tag = "PracticeBar";
  /**
   * One handler per PracticeBar, so each bar's ticks are handled against its own state and
   * stopProgressBar removes only its own callbacks.
   */
  private Handler timerHandler = null;

  private OnProgressFinish onProgressFinish = null;

  // 2 为录音进度条，其他为播放进度条
  private int mode = 1;

  public interface OnProgressFinish
  {
    void onProgressFinish(Activity activity);
  }

  /**
   * Posted to timerHandler; it turns each tick into a message, so the update runs in
   * handleMessage, where the bar's state is read through a weak reference.
   */
  private Runnable timerCallback = new Runnable()
  {
    @Override
    public void run()
    {
      Message message = new Message();
      message.what = TIME_INTERVAL_CALLBACK;
      timerHandler.sendMessage(message);
    }
  };

  /**
   * The activity's layout must already be set, since progressPlay and progressRecord are looked up
   * once here and findViewById finds nothing before that.
   */
  public PracticeBar(Activity activity)
  {
    this.activity = activity;
    initParams();
  }

  // 初始化参数.
  private void initParams()
  {
    progressPlay = ((ProgressBar) activity.findViewById(R.id.progressPlay));
    progressRecord = ((ProgressBar) activity.findViewById(R.id.progressRecord));
    timerHandler = new MyTimerHandler(PracticeBar.this);
  }

  /**
   * 开始进度条.
   * 
   * @param ms 进度时长（毫秒）
   */
  public void startProgressBar(long ms, OnProgressFinish onProgressFinish, int mode)
  {
    LogUtils.debug(tag, "startProgressBar, ms=" + ms);
    // Clears any tick still pending from an earlier run, so two loops do not update the same bar.
    stopProgressBar();

    this.startProgressTimestamp = System.currentTimeMillis();
    this.progressDuration = ms;
    this.onProgressFinish = onProgressFinish;
    this.mode = mode;

    if (this.mode == 2)
    {
      this.progressBar = this.progressRecord;
      this.progressPlay.setVisibility(View.GONE);
      this.progressRecord.setVisibility(View.VISIBLE);
    }
    else
    {
      this.progressBar = this.progressPlay;
      this.progressRecord.setVisibility(View.GONE);
      this.progressPlay.setVisibility(View.VISIBLE);
    }
    timerHandler.postDelayed(timerCallback, 100);
  }

  /**
   * Static, with a weak reference, so queued ticks do not keep the PracticeBar, and through it the
   * activity, reachable; once the bar is collected, messages are dropped.
   */
  private static class MyTimerHandler extends Handler
  {
    WeakReference<PracticeBar> mBar = null;

    MyTimerHandler(PracticeBar bar)
    {
      mBar = new WeakReference<PracticeBar>(bar);
    }

    @Override
    public void handleMessage(Message msg)
    {
      PracticeBar bar = mBar.get();

      if (bar != null)
      {
        if (msg.what == TIME_INTERVAL_CALLBACK)
        {
          if (bar.progressBar == null)
          {
            if (bar.mode == 2)
            {
              bar.progressBar = bar.progressRecord;
            }
            else
            {
              bar.progressBar = bar.progressPlay;
            }
          }

          long milliseconds = System.currentTimeMillis();

          // Example: with a duration of 3000 ms and 1500 ms elapsed, progress is 100 * 1500 /
          // 3000.0 = 50. A zero duration fails this test on the first tick and goes straight to
          // finishing.
          if (milliseconds - bar.startProgressTimestamp < bar.progressDuration)
          {
            int progress = (int) (100 * (milliseconds - bar.startProgressTimestamp) / (1.0 * bar.progressDuration));

            // Within 100 ms of the end the bar shows 100 at once, because the next tick would land
            // past the duration; for example, 2950 of 3000 ms elapsed.
            if (milliseconds - bar.startProgressTimestamp + 100 >= bar.progressDuration)
            {
              progress = 100;
            }

            if (bar.progressBar != null)
            {
              bar.progressBar.setProgress(progress);
            }

            postDelayed(bar.timerCallback, 100);
          }
          else
          {
            if (bar.progressBar != null)
            {
              bar.progressBar.setProgress(100);
            }

            // Stops before the callback, so a callback that calls startProgressBar again starts a
            // fresh loop that is not removed afterwards.
            bar.stopProgressBar();
            LogUtils.debug(bar.tag, "onProgressFinish");

            if (bar.onProgressFinish != null)
            {
              bar.onProgressFinish.onProgressFinish(bar.activity);
            }
          }
        }

        super.handleMessage(msg);
      }
    }
  }

  /**
   * 停止定时器
   */
  public void stopProgressBar()
  {
    timerHandler.removeCallbacks(timerCallback);
  }

  /**
   * Takes effect at the next tick, which compares the elapsed time with the new value.
   */
  public void setProgressDuration(long progressDuration)
  {
    this.progressDuration = progressDuration;
  }
}
