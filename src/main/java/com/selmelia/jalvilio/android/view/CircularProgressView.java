/*
 * Draws a ring whose arc grows clockwise from the top as a progress value goes from 0 to 1, and
 * animates that value over a set duration. The constructor reads width, color and duration from
 * styled attributes and builds the animator. The animator calls setProgress by reflection, which
 * stores the value scaled to degrees and redraws. onDraw fits a square arc box into the canvas and
 * strokes the arc with the ring color, or with a cached gradient when that color is fully
 * transparent. startAnim shows the view and plays; stopAnim cancels, hides and resets progress to
 * zero.
 */
package com.selmelia.jalvilio.android.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * [圆环加载动画]
 */
public class CircularProgressView extends View {
    /**
     * Must match the setter name setProgress, since the ObjectAnimator finds the setter from this
     * string at run time.
     */
    public static final String PROGRESS_PROPERTY = "progress";
    /**
     * Turns a fraction into negative degrees: 0.25 becomes -90, and onDraw sweeps by the negated
     * value, so the arc covers 90 degrees clockwise.
     */
    public static final int PROGRESS_FACTOR = -360;

    public static final int DEFAULT_DURATION = 8; // 默认8秒

    private AnimatorSet animation;

    private LinearGradient shader;

    protected int ringColor;
    protected int ringWidth; // 圆环宽度
    protected float progress;
    protected final Paint paint;
    protected final RectF arcElements; // 绘制区域

    private long duration; // 动画时长

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the styleable array: 0 is the width (default 20 px), 1
        // the color, 2 the duration in seconds.
        final TypedArray attributes = getContext().obtainStyledAttributes(
            attrs, R.styleable.CircularProgressView);

        // 颜色和宽度
        ringColor = attributes.getColor(1, 0x00000000);
        ringWidth = (int) attributes.getDimension(0, 20);

        int time = attributes.getInt(2, DEFAULT_DURATION);
        // Seconds from the attribute become milliseconds for the animator, so the default 8 gives
        // 8000.
        duration = time * 1000;

        attributes.recycle();

        progress = 0f;

        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        arcElements = new RectF();

        initAnimation(duration);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int size = Math.min(canvas.getHeight() , canvas.getWidth());

        // Integer division happens before the float conversion: with a 200x300 canvas and width 20
        // the radius is 100 - 10 = 90, so the stroke, centred on the path, reaches exactly the 200
        // px edge.
        float radius = size / 2 - ringWidth / 2;

        // Centres the arc box: for 200x300 and radius 90, x = 10 and y = 60, giving the box
        // (10,60)-(190,240).
        float x = (canvas.getWidth() - 2 * radius) / 2;
        float y = (canvas.getHeight() - 2 * radius) / 2;
        float x1 = x;
        float y1 = y;
        float x2 = x1 + 2 * radius;
        float y2 = y1 + 2 * radius;

        // 圆环轮廓
        paint.setStyle(Paint.Style.STROKE); // 空心圆
        paint.setStrokeWidth(ringWidth); // 圆环宽度
        paint.setStrokeCap(Paint.Cap.SQUARE);
        arcElements.set(x, y, x2, y2); // 设置绘制区域

        paint.setColor(Color.parseColor("#00000000"));
        canvas.drawArc(arcElements, 0f, 360f, false, paint); // 转一圈

        // 播放进度
        LogUtils.debug("ringview", "颜色：" + ringColor + "，进度：" + progress + "，宽度：" + ringWidth);
        // A fully transparent ring color, which is also the attribute default, selects the
        // gradient branch instead.
        if (ringColor != 0x00000000) {
            paint.setShader(null);
            paint.setColor(ringColor);
            canvas.drawArc(arcElements, -90.0f, -progress, false, paint);
        } else {
            // 渐变
            if (shader == null) {
                // Built once on the first gradient draw and reused afterwards, so it keeps the
                // vertical span of the box at that time, running between the two given colors from
                // the top of the ring to its bottom.
                shader = new LinearGradient(0f, y1, 0f, y1 + 2 * radius, new int[]{
                    Color.parseColor("#B4ED50"), Color.parseColor("#429321")}, null,
                    Shader.TileMode.CLAMP);
            }
            // Black only supplies an opaque alpha; the shader supplies the actual colors.
            paint.setColor(Color.BLACK);
            paint.setShader(shader);
            canvas.drawArc(arcElements, -90.0f, -progress, false, paint);
        }
    }

    /**
     * Cancels and hides the view and resets progress, then builds a fresh animator with the new
     * length; it does not start it, so startAnim must follow.
     */
    public void setDuration(final long duration) {
        this.duration = duration;
        stopAnim();
        initAnimation(duration);
    }

    public float getProgress() {
        // Reverses the scaling in setProgress: -180 stored degrees gives 0.5.
        return progress / 360f * -1;
    }

    @Keep
    public void setProgress(final float progress) {
        this.progress = progress * PROGRESS_FACTOR;
        invalidate();
    }

    public int getRingColor() {
        return ringColor;
    }

    public void setRingColor(final int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setRingWidth(final int ringWidth) {
        this.ringWidth = ringWidth;
        invalidate();
    }

    public int getRingWidth() {
        return ringWidth;
    }

    /**
     * Plays progress from 0 to 1 over the current duration and makes the view visible.
     */
    public void startAnim() {
        if (animation != null) {
            animation.start();
            this.setVisibility(View.VISIBLE);
            LogUtils.debug("ringview", "动画开始");
        }
    }

    public void stopAnim() {
        if (animation != null) {
            animation.cancel();
            this.setVisibility(View.GONE);
            LogUtils.debug("ringview", "动画取消");
        }
        // Runs even without an animator, so the arc is cleared in every case.
        setProgress(0f);
    }

    private void initAnimation(long duration) {
        // Replaces any earlier set; setDuration cancels the old one before calling this.
        animation = new AnimatorSet();

        final ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY,
            0f, 1f);
        progressAnimation.setDuration(duration);
        // Progress starts slowly, speeds up in the middle and slows again near the full circle.
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        animation.play(progressAnimation);
        LogUtils.debug("ringview", "初始化动画");
    }
}
