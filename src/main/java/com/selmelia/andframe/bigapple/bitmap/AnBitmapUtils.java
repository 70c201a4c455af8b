package com.selmelia.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;

/**
 * Holds the bitmaps of remote images in a memory cache, keyed by the image's URI and the size it
 * was decoded to, with a global config (cache size, lifetime) and a default display config.
 */
public class AnBitmapUtils {

    private final BitmapGlobalConfig globalConfig;

    private final BitmapDisplayConfig defaultDisplayConfig;

    private LruMemoryCache<String, Bitmap> memoryCache;

    public AnBitmapUtils(Context context) {
        this.globalConfig = new BitmapGlobalConfig(this);
        this.defaultDisplayConfig = new BitmapDisplayConfig();
    }

    public BitmapGlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public BitmapDisplayConfig getDefaultDisplayConfig() {
        return defaultDisplayConfig;
    }

    /**
     * The cached bitmap of the URI at the config's size, or null when not cached or expired.
     *
     * @param config null for the default display config
     */
    public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
        if (uri == null) {
            return null;
        }
        return getMemoryCache().get(uri + (config == null ? defaultDisplayConfig : config).getCacheKeySuffix());
    }

    /**
     * Removes every cached size of the URI, then tells the listener (if any) how many were removed.
     */
    public void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        int removed = 0;
        if (uri != null) {
            LruMemoryCache<String, Bitmap> cache = getMemoryCache();
            String prefix = uri + "#";
            for (String key : cache.keys()) {
                if (key.startsWith(prefix) && cache.remove(key) != null) {
                    removed++;
                }
            }
        }
        if (afterClearCacheListener != null) {
            afterClearCacheListener.afterClearCache(removed);
        }
    }

    /**
     * Removes every cached bitmap.
     */
    public void clearCache() {
        getMemoryCache().removeAll();
    }

    synchronized void onMemoryCacheSizeChanged(int size) {
        if (memoryCache != null) {
            memoryCache.setMaxSize(size);
        }
    }

    private synchronized LruMemoryCache<String, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new LruMemoryCache<String, Bitmap>(globalConfig.getMemoryCacheSize()) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return memoryCache;
    }
}
