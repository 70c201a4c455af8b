/*
 * Draws a progress pie: the background paint fills a circle centred in the padded area, and the
 * foreground paint fills a wedge sized by the stored percentage. setPercent clamps the value and
 * invalidates, so the next onDraw uses it.
 */
package com.selmelia.jalvilio.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress pie over a video: a dim disc with a sector that fills clockwise from the
 * top as the percentage (0-100) grows.
 */
public class SectorProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent = 0;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#66000000"));
        fgPaint.setColor(Color.parseColor("#ccffffff"));
    }

    /** Sets the percentage shown, held to 0..100. */
    public void setPercent(float percent) {
        // Clamps rather than rejects: -5 becomes 0 and 130 becomes 100.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter is the smaller padded side, so the disc always fits; a 100x60 view without
        // padding gives 60.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square in the leftover space: for that 100x60 view, left = (100 - 60) / 2 =
        // 20 and top = 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, bgPaint);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; useCenter true closes the
        // wedge to the centre, so 25 percent gives a 90-degree quarter.
        canvas.drawArc(oval, -90, 360 * percent / 100, true, fgPaint);
    }
}
