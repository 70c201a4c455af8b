package com.selmelia.jalvilio.android.view.CombineBitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws up to nine pictures into one group portrait, placed by PuzzleLayout.
 */
public class PuzzleBitmaps {

    /** Light grey behind the pictures. */
    private static final int BACKGROUND = Color.rgb(0xdd, 0xde, 0xe0);

    /**
     * Returns a width x height bitmap with the first PuzzleLayout.max() pictures laid out in it,
     * or null when there are none.
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        int n = Math.min(bitmaps.size(), PuzzleLayout.max());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float single = PuzzleLayout.size(n);
        float side = width * single;
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) {
                continue;
            }
            float[] xy = PuzzleLayout.offset(n, i, width, single);
            RectF dst = new RectF(xy[0], xy[1], xy[0] + side, xy[1] + side);
            canvas.drawBitmap(bitmap, centreSquare(bitmap), dst, paint);
        }
        return result;
    }

    /** The largest centred square of the bitmap. */
    private static Rect centreSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int s = Math.min(w, h);
        int left = (w - s) / 2;
        int top = (h - s) / 2;
        return new Rect(left, top, left + s, top + s);
    }
}
