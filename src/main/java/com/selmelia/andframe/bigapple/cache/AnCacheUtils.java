package com.selmelia.andframe.bigapple.cache;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;

/**
 * The process-wide memory caches: one for objects (by count) and one for bitmaps (by bytes).
 */
public abstract class AnCacheUtils {

    /** Most entries the object cache keeps. */
    private static final int OBJECT_CACHE_ENTRIES = 512;

    private static LruMemoryCache<String, Object> objectMemoryCache;

    private static LruMemoryCache<String, Bitmap> bitmapMemoryCache;

    /**
     * The object cache: up to {@value #OBJECT_CACHE_ENTRIES} entries, least recently used dropped
     * first.
     */
    public static synchronized LruMemoryCache<String, Object> getObjectMemoryCache() {
        if (objectMemoryCache == null) {
            objectMemoryCache = new LruMemoryCache<String, Object>(OBJECT_CACHE_ENTRIES);
        }
        return objectMemoryCache;
    }

    /**
     * The bitmap cache: up to an eighth of the heap the VM may use, counted in bytes.
     */
    public static synchronized LruMemoryCache<String, Bitmap> getBitmapMemoryCache() {
        if (bitmapMemoryCache == null) {
            int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
            bitmapMemoryCache = new LruMemoryCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return bitmapMemoryCache;
    }
}
