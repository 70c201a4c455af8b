/*
 * Decodes a picture from a content Uri in two passes. The first reads only its size. That size
 * picks a power-of-two sample factor that keeps both sides at or under MAX_SIDE. The second pass
 * decodes the pixels at that factor. Read errors and permission errors are logged and give null.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture the camera or gallery gave, scaled down to at most about 1280 px a side.
 */
public class ImageCutUtils {

    private static final int MAX_SIDE = 1280;

    private ImageCutUtils() {
    }

    /**
     * @return the picture, or null when it cannot be read
     */
    public static Bitmap getPicturesBitmap(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The stream is opened once for the bounds and again for the pixels, because the first
            // decode consumes it.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // Example: for a 4000x3000 picture, a factor of 2 gives 2000, which is still too wide,
            // so the factor becomes 4, giving 1000x750.
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.error("ImageCutUtils", "cannot read " + uri + ": " + e);
            return null;
        }
    }
}
