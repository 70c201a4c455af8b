package com.selmelia.andframe.bigapple.bitmap;

/**
 * Told once a cache entry has been cleared.
 */
public interface AfterClearCacheListener {

    /**
     * @param clearResult the number of cached bitmaps removed
     */
    void afterClearCache(int clearResult);
}
