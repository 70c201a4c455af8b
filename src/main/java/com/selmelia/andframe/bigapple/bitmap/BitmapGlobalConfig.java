package com.selmelia.andframe.bigapple.bitmap;

/**
 * Settings shared by every display of an {@link AnBitmapUtils}.
 */
public class BitmapGlobalConfig {

    /** Default memory cache size: 4 MB. */
    public static final int DEFAULT_MEMORY_CACHE_SIZE = 1024 * 1024 * 4;

    /** Default lifetime of a cached bitmap: 30 days. */
    public static final long DEFAULT_CACHE_EXPIRY = 1000L * 60 * 60 * 24 * 30;

    private int memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;

    private long defaultCacheExpiry = DEFAULT_CACHE_EXPIRY;

    private final AnBitmapUtils owner;

    BitmapGlobalConfig(AnBitmapUtils owner) {
        this.owner = owner;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    /**
     * @param memoryCacheSize bytes of bitmaps kept in memory
     */
    public void setMemoryCacheSize(int memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        owner.onMemoryCacheSizeChanged(memoryCacheSize);
    }

    public long getDefaultCacheExpiry() {
        return defaultCacheExpiry;
    }

    /**
     * @param defaultCacheExpiry milliseconds a cached bitmap stays valid
     */
    public void setDefaultCacheExpiry(long defaultCacheExpiry) {
        this.defaultCacheExpiry = defaultCacheExpiry;
    }
}
