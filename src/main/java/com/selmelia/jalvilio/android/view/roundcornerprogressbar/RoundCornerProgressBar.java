/*
 * Draws a progress bar by hand. The setters keep max positive and progress within 0..max and call
 * invalidate. onDraw then paints the full track and a fill whose width is the progress share of
 * the view width.
 */
package com.selmelia.jalvilio.android.view.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with round ends: a grey track and a coloured part for progress/max.
 */
public class RoundCornerProgressBar extends View {

    private float max = 100;
    private float progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#e5e5e5"));
        progressPaint.setColor(Color.parseColor("#3399ff"));
    }

    public void setMax(float max) {
        // A zero or negative max falls back to 100, and progress is cut down to fit, so onDraw
        // never divides by zero.
        this.max = max <= 0 ? 100 : max;
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public float getMax() {
        return max;
    }

    /** Sets the progress, held between 0 and max. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // A width of 300 with progress 25 of 100 gives a 75 px fill.
        float w = getWidth() * progress / max;
        if (w > 0) {
            // The fill is at least as wide as the view is tall, so a small value still draws a
            // full round end; with height 20, a 3 px fill is drawn 20 px wide.
            rect.set(0, 0, Math.max(w, getHeight()), getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
