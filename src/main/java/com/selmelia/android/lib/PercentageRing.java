/*
 * Draws a filled circle, an arc over it that starts at the top and covers currentPercent of a full
 * turn, and a line of text centred in both directions. The arc moves in steps: setTargetPercent
 * clamps the target and invalidates, and each onDraw moves currentPercent one step toward
 * targetPercent and posts another draw 10 ms later until the two match. The wanted size and the
 * paints come from radius, ringWidth and colours set in the constructor, where XML attributes
 * override density-scaled defaults.
 */
package com.selmelia.android.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a ring around it whose arc shows a percentage, and a text in the middle.
 * setTargetPercent makes the arc grow (or shrink) step by step to the new value.
 */
public class PercentageRing extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private float radius;
    private float ringWidth;
    private String text = "";
    /** Percent drawn now, 0..100. */
    private int currentPercent = 0;
    private int targetPercent = 0;

    public PercentageRing(Context context) {
        this(context, null);
    }

    public PercentageRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are in dp turned into pixels: at a density of 2 the radius is 60 px and the
        // ring 8 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 30 * density;
        ringWidth = 4 * density;
        int circleBackground = Color.parseColor("#f2f2f2");
        int ringColor = Color.parseColor("#3399ff");
        // scaledDensity makes the default text size follow the user's font scale as well as the
        // screen density.
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        int textColor = Color.parseColor("#333333");
        // Each XML attribute, when present, replaces its default; recycle hands the TypedArray
        // back and must come after the last read.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentageRing);
            ringWidth = a.getDimension(R.styleable.PercentageRing_ringWidth, ringWidth);
            radius = a.getDimension(R.styleable.PercentageRing_radius, radius);
            circleBackground = a.getColor(R.styleable.PercentageRing_circleBackground, circleBackground);
            ringColor = a.getColor(R.styleable.PercentageRing_ringColor, ringColor);
            textSize = a.getDimension(R.styleable.PercentageRing_pTextSize, textSize);
            textColor = a.getColor(R.styleable.PercentageRing_pTextColor, textColor);
            a.recycle();
        }
        circlePaint.setColor(circleBackground);
        ringPaint.setColor(ringColor);
        // With a stroke style the arc is drawn as a line ringWidth thick, centred on the circle's
        // edge, with rounded ends.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Centre alignment makes the x given to drawText the middle of the text, so onDraw can
        // pass cx directly.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        // Null becomes an empty string so onDraw never hands drawText a null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** Sets the percentage (held to 0..100) the arc moves to. */
    public void setTargetPercent(int percent) {
        // Out-of-range values are held at the ends: 150 becomes 100 and -5 becomes 0; the
        // invalidate starts the step-by-step movement in onDraw.
        targetPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * This is the percent drawn now, which lags the target while the arc is still moving.
     */
    int getCurrentPercent() {
        return currentPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the circle's diameter plus a ring width on each side: radius 60 and
        // ring 8 give 136 px, which resolveSize then fits to the parent's limit.
        int size = (int) (2 * (radius + ringWidth));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // When the view is smaller than wanted the circle shrinks so the ring still fits: a 100 x
        // 100 view with an 8 px ring gives r = min(60, 50 - 8) = 42.
        float r = Math.min(radius, Math.min(cx, cy) - ringWidth);
        canvas.drawCircle(cx, cy, r, circlePaint);
        ringRect.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees starts the arc at the top and it sweeps clockwise; 25 percent gives a 90
        // degree sweep.
        canvas.drawArc(ringRect, -90, 360f * currentPercent / 100, false, ringPaint);
        // ascent is negative and descent positive, so taking half their sum from cy centres the
        // text's height on the middle of the view.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, cx, baseline, textPaint);
        // One percent per frame until the target is reached.
        if (currentPercent != targetPercent) {
            // One percent per draw, at least 10 ms apart, so going from 0 to 75 takes 75 draws and
            // at least about 750 ms.
            currentPercent += currentPercent < targetPercent ? 1 : -1;
            postInvalidateDelayed(10);
        }
    }
}
