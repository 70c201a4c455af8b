/*
 * Draws a progress ring. Progress is clamped into 0..max, and every setter calls invalidate() to
 * trigger a redraw. onDraw paints the whole unfinished circle first and then the finished arc over
 * it, starting at the top and sweeping clockwise in proportion to progress/max.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress/max: the finished arc from the top, clockwise, over the unfinished
 * ring.
 */
public class CircleProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default stroke of 4 dp, which is 8 px at density 2.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        finishedPaint.setColor(Color.parseColor("#3399ff"));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        // The unfinished ring is invisible until setUnfinishedStrokeColor is called.
        unfinishedPaint.setColor(Color.TRANSPARENT);
    }

    public void setMax(int max) {
        // Values of zero or less are ignored, so the division in onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    /** Sets the progress, held between 0 and max. */
    public void setProgress(int progress) {
        // Clamped against the max in force at the time of the call.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        finishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth());
        // The oval is inset by half of the wider stroke so that strokes centred on its edge stay
        // inside the view; with an 8 px stroke in a 100 px view it spans 4 to 96.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        canvas.drawArc(oval, 0, 360, false, unfinishedPaint);
        // Angle -90 is the top, because 0 lies at three o'clock; progress 25 of 100 gives a 90°
        // sweep.
        canvas.drawArc(oval, -90, 360f * progress / max, false, finishedPaint);
    }
}
