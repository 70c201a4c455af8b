/*
 * Glide module that places the disk cache under Constants.IMAGE_PATH_CACHE with a 100 MiB limit
 * and registers no extra components.
 */
package com.selmelia.jalvilio.android.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;
import com.selmelia.jalvilio.android.common.Constants;

import java.io.File;

public class MyGlideModule implements GlideModule {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, which fits well inside int range.
     */
    private static final int DISK_SIZE = 100 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        final File cacheLocation = new File(Constants.IMAGE_PATH_CACHE);
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The directory is created only when Glide asks the factory to build the cache.
                // The boolean result of mkdirs is not checked.
                cacheLocation.mkdirs();
                return DiskLruCacheWrapper.get(cacheLocation, DISK_SIZE);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
