package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixnevel.corelib.R;

/**
 * Drives a verification-code style button: it is disabled with a seconds countdown while ticking
 * and re-enabled with a final label when done.
 */
public class CountsDownTimer extends CountDownTimer {

    private final static int TIME_COUNT = 60000;
    private TextView btn;
    private int endStrRid;
    private int normalColor;
    private int timingColor;
    private Activity mActivity;

    /**
     *
     * @param millisInFuture
     *    The number of millis in the future from the call to {@link #start()}
     *   until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval
     *   The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     * @param btn
     *   The btn which is disable before count down finished
     *
     * @param endStrRid
     *   The res id of String which will be displayed after count down finished
     * */
    public CountsDownTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    /**
     *
     * @param btn
     *   The btn which is disable before count down finished
     *
     * @param endStrRid
     *   The res id of String which will be displayed after count down finished
     * */
    public CountsDownTimer(TextView btn, int endStrRid) {
        // 60000 ms total with a tick every 1000 ms gives 60 ticks, each showing whole seconds.
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public CountsDownTimer(TextView btn) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = R.string.txt_getMsgCode_validate;
    }

    public CountsDownTimer(Activity activity, TextView tvVarifyNo, int normalTextColor, int timingTextColor) {
        // Only this constructor sets mActivity and the text colors; with the others mActivity
        // stays null and the callbacks update the view without changing its color.
        this(tvVarifyNo);
        normalColor = normalTextColor;
        timingColor = timingTextColor;
        mActivity = activity;
    }

    @Override
    public void onFinish() {
        // Skips touching the view once the activity is finishing, since the timer can outlive the
        // screen.
        if (mActivity==null||!mActivity.isFinishing()) {
            if (mActivity!=null) {
                btn.setTextColor(normalColor);
            }
            btn.setText(endStrRid);
            btn.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mActivity==null||!mActivity.isFinishing()) {
            btn.setEnabled(false);
            if (mActivity!=null) {
                btn.setTextColor(timingColor);
            }
            // Integer division truncates, e.g. 59400 ms left shows "59s".
            btn.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
