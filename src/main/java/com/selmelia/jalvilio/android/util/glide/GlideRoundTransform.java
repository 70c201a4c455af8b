/*
 * Glide bitmap transformation that draws the source through a rounded rectangle of the same size.
 * It can first center-crop the source to the requested size. The corner radius is fixed in pixels
 * at construction and is part of the cache id.
 */
package com.selmelia.jalvilio.android.util.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角变换，圆角半径以 dp 计；可先居中裁剪到目标尺寸。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;
    private final boolean centerCrop;

    /**
     * 圆角，不裁剪
     */
    public GlideRoundTransform(Context context, int dp) {
        this(context, false, dp);
    }

    /**
     * @param centerCrop 先居中裁剪到目标尺寸
     */
    public GlideRoundTransform(Context context, boolean centerCrop, int dp) {
        super(context);
        this.centerCrop = centerCrop;
        // Converts dp to pixels using the system display density: density 3 and dp 5 give a radius
        // of 15 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // With centerCrop, the source is first scaled and cropped to outWidth × outHeight, so the
        // corners are rounded at the final size.
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight) : toTransform;
        return roundCrop(pool, source);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The output matches the source size; a pooled bitmap is reused if one is available,
        // otherwise a new one is created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The same radius is used on both axes, which gives circular corners.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius and the crop flag go into the id so that differently configured transforms
        // don't share cached results. For example, radius 15 with crop gives the class name
        // followed by "15true".
        return getClass().getName() + Math.round(radius) + centerCrop;
    }
}
