/*
 * Draws an ImageView's bitmap as a centred circle. Its static helpers return new bitmaps cut to a
 * circle or to rounded corners. Each cut draws a rounded rectangle as a mask on a blank ARGB_8888
 * bitmap, then draws the source over it with SRC_IN, so only the masked pixels keep the image.
 * Drawables that are not bitmaps fall back to plain ImageView drawing.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap cut to a circle; its static helpers cut bitmaps to a circle
 * or to rounded corners.
 */
public class RoundImageView extends ImageView {

    /**
     * This paint is reused across draws. Each onDraw gives it a fresh shader over the current
     * bitmap.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Non-bitmap drawables are drawn the plain ImageView way. So is a view that is not yet
        // laid out, with zero width or height.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // The circle's diameter is the view's shorter side. The bitmap is scaled to a square of
        // that side, so the shader fills the circle with it.
        int size = Math.min(getWidth(), getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.save();
        // This centres the square. For example, a 200 by 100 view gives size 100 and a shift of 50
        // to the right, with none down.
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        canvas.restore();
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A corner radius of half the side turns the rounded square into a circle.
        return clip(bitmap, size, size / 2f);
    }

    /**
     * The bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmapByCornerPx(Bitmap bitmap, int cornerPx) {
        return getCornerBitmap(bitmap, cornerPx);
    }

    /**
     * The bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap getCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap only where the rounded rectangle has already been painted. The
        // corners are left transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private static Bitmap clip(Bitmap bitmap, int size, float radius) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This takes the centred square of the source. For example, a 300 by 200 bitmap gives size
        // 200, left 50 and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawRoundRect(new RectF(dst), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
