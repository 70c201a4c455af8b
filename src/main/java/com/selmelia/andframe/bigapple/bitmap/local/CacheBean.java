package com.selmelia.andframe.bigapple.bitmap.local;

import android.graphics.Bitmap;

/**
 * Holds one cached bitmap of a {@link LocalImageLoader}. How it holds it (a plain or a soft
 * reference) decides how long the bitmap lives.
 */
public abstract class CacheBean {

    public abstract void setBitmap(Bitmap bm);

    /**
     * @return the bitmap, or null when it is no longer held
     */
    public abstract Bitmap getBitmap();
}
