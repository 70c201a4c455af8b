package com.selmelia.andframe.bigapple.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps no larger than needed.
 */
public abstract class BitmapDecoder {

    /**
     * The largest power-of-two sample size that keeps both sides of the decoded image at least as
     * large as requested, from the bounds in options (outWidth, outHeight, read with
     * inJustDecodeBounds). E.g. 4000x3000 to 200x200 gives 8 (500x375).
     *
     * @param reqWidth wanted width; 0 or less means no bound
     * @param reqHeight wanted height; 0 or less means no bound
     * @return 1 or more
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes a file, sampled down to about the given bounds (0 for either means full size).
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
