package com.selmelia.andframe.bigapple.bitmap.local;

/**
 * Settings of a {@link LocalImageLoader}.
 */
public class LocalImageLoaderConfig {

    /** Default share of the heap for the memory cache: 15 percent. */
    public static final float DEFAULT_MEM_CACHE_SIZE_PERCENT = 0.15f;

    private float memCacheSizePercent = DEFAULT_MEM_CACHE_SIZE_PERCENT;

    public float getMemCacheSizePercent() {
        return memCacheSizePercent;
    }

    /**
     * The share of the heap the VM may use that the memory cache may fill.
     *
     * @param percent between 0.05 and 0.8
     * @throws IllegalArgumentException outside that range
     */
    public void setMemCacheSizePercent(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
        }
        this.memCacheSizePercent = percent;
    }

    /**
     * The memory cache size in bytes.
     */
    public int getMemCacheSize() {
        return Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory());
    }
}
