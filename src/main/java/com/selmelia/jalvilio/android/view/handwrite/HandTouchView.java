package com.selmelia.jalvilio.android.view.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handwriting pad: the finger draws strokes; the written character is then cut to its strokes'
 * bounds, scaled to the scale width, sent to the handler (message 1, bitmap under "bitmap") and
 * the pad is cleared. By default this happens one second after the finger is lifted; after
 * setStartTask(true) it happens only when startTask() is called.
 */
public class HandTouchView extends View {

    public static final int MSG_BITMAP = 1;
    private static final long AUTO_DELAY = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Handler mbitmaphHandler;
    private boolean manualStart = false;
    private int scaleWidth = 110;
    private float lastX;
    private float lastY;
    /** Bounds of the points written since the last send; empty when nothing is written. */
    private final RectF written = new RectF();
    private boolean hasStrokes = false;
    private final Handler timer = new Handler(Looper.getMainLooper());

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            startTask();
        }
    };

    public HandTouchView(Context context) {
        this(context, null);
    }

    public HandTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(12);
    }

    public void setMbitmaphHandler(Handler handler) {
        this.mbitmaphHandler = handler;
    }

    /**
     * True: the written character is sent only by startTask(); false: automatically.
     */
    public void setStartTask(boolean manualStart) {
        this.manualStart = manualStart;
    }

    /** Pen colour of the following strokes. */
    public void changeStyle(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Width in pixels of the bitmaps sent. */
    public void setScaleWidth(int scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public int getScaleWidth() {
        return scaleWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (hasStrokes) {
            written.union(x, y);
        } else {
            written.set(x, y, x, y);
            hasStrokes = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timer.removeCallbacks(sendTask);
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (!manualStart) {
                    timer.postDelayed(sendTask, AUTO_DELAY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * Sends what is written (if anything) and clears the pad.
     */
    public void startTask() {
        timer.removeCallbacks(sendTask);
        Bitmap bitmap = takeBitmap();
        path.reset();
        hasStrokes = false;
        invalidate();
        if (bitmap != null && mbitmaphHandler != null) {
            Message msg = mbitmaphHandler.obtainMessage(MSG_BITMAP);
            Bundle data = new Bundle();
            data.putParcelable("bitmap", bitmap);
            msg.setData(data);
            mbitmaphHandler.sendMessage(msg);
        }
    }

    /**
     * The strokes cut to their bounds (plus the pen width) and scaled to the scale width, or null
     * when nothing is written.
     */
    Bitmap takeBitmap() {
        if (!hasStrokes) {
            return null;
        }
        RectF bounds = new RectF(written);
        float pad = paint.getStrokeWidth();
        bounds.inset(-pad, -pad);
        int w = Math.max(1, (int) bounds.width());
        int h = Math.max(1, (int) bounds.height());
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        int side = Math.max(w, h);
        float scale = (float) scaleWidth / side;
        return Bitmap.createScaledBitmap(full, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }
}
