/*
 * Runs a countdown by posting a Runnable to itself: start resets progress to full and posts the
 * first tick, and each tick lowers progress by one, redraws, reports to the listener and reposts
 * until zero. onDraw paints a translucent disc, then an arc for the remaining fraction, then the
 * text. stop, or detaching from the window, cancels pending ticks.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The round "skip" button of the start page: a ring that empties over the countdown, reporting
 * the remaining progress (100 down to 0) after each step.
 */
public class CountDownProgressView extends TextView {

    /** Whole countdown, in milliseconds. */
    private long timeMillis = 3000;
    /**
     * Ticks per countdown; each waits timeMillis / STEPS, so the default 3000 ms gives 30 ms per
     * tick.
     */
    private static final int STEPS = 100;

    private int progress = STEPS;
    private boolean running = false;
    private OnProgressListener progressListener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop does nothing and does not repost.
            if (!running) {
                return;
            }
            progress--;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
            if (progress > 0) {
                // Integer division: a timeMillis below 100 gives a zero delay, so ticks follow one
                // another without waiting.
                postDelayed(this, timeMillis / STEPS);
            } else {
                running = false;
            }
        }
    };

    public CountDownProgressView(Context context) {
        this(context, null);
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#3399ff"));
        circlePaint.setColor(Color.parseColor("#80000000"));
        setGravity(android.view.Gravity.CENTER);
        // Keeps text set in the layout; only an empty label gets the default.
        if (getText().length() == 0) {
            setText("跳过");
        }
        setTextColor(Color.WHITE);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Starts the countdown from full.
     */
    public void start() {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        removeCallbacks(tick);
        progress = STEPS;
        running = true;
        invalidate();
        postDelayed(tick, timeMillis / STEPS);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending ticks so none run on a detached view.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is one fifteenth of the smaller side but at least 2 px; the ring and disc are
        // inset by half a stroke so the ring stays inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 15f);
        ringPaint.setStrokeWidth(stroke);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke / 2, circlePaint);
        ring.set(getWidth() / 2f - r + stroke / 2, getHeight() / 2f - r + stroke / 2,
                getWidth() / 2f + r - stroke / 2, getHeight() / 2f + r - stroke / 2);
        // Sweeps clockwise from twelve o'clock; at progress 25 the arc spans 90 degrees.
        canvas.drawArc(ring, -90, 360f * progress / STEPS, false, ringPaint);
        // Drawn last so the label sits on top of the disc and ring.
        super.onDraw(canvas);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }
}
