/*
 * Draws centered text with a thin green oval outline fitted inside the view's drawing area,
 * painted on top of the text.
 */
package com.jalvilio.wk.api.video.wxlikevideo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleBackgroundTextView extends TextView {

    /**
     * Stroke width in pixels; the stroke straddles the oval path, so half of it lies outside the
     * path.
     */
    private static final int DEFAULT_STROKE_WIDTH = 2;

    private Paint paint;
    private RectF rectF = new RectF();

    public CircleBackgroundTextView(Context context) {
        this(context, null);
    }

    public CircleBackgroundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.CENTER);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the oval is painted over it rather than under it.
        super.onDraw(canvas);
        // The 1-pixel inset on each side keeps the outer half of the 2-pixel stroke inside the
        // canvas; for a 100x60 canvas the oval spans (1,1) to (99,59).
        rectF.set(1, 1, canvas.getWidth() - 1f, canvas.getHeight() - 1f);
        canvas.drawOval(rectF, paint);
    }
}
