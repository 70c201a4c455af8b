/*
 * Holds one process-wide AnBitmapUtils, created by init and configured with a memory cache size, a
 * cache expiry and a load callback that rounds corners for tagged image views. The static helpers
 * all go through getInstance, so init must run before any of them or they throw.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.bitmap.AnBitmapUtils;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.jalvilio.android.view.RoundImageView;

/**
 * 帮助类
 * 
 */
public abstract class AnBitmapUtilsFace {

    public static AnBitmapUtils	instance;

    public static void init(Context application) {
        // Later calls keep the first instance and its settings unchanged.
        if (instance == null) {
            instance = new AnBitmapUtils(application);
            // 5 × 1024 × 1024 = 5,242,880 bytes of memory cache.
            instance.getGlobalConfig().setMemoryCacheSize(1024 * 1024 * 5);
            instance.getDefaultDisplayConfig().setShowOriginal(false);
            // 缓存过期时间
            instance.getGlobalConfig().setDefaultCacheExpiry(1800000L);
            instance.getDefaultDisplayConfig().setImageLoadCallBack(new ImageLoadCallBack() {
                @Override
                public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
                    // Any non-null tag on the view, whatever its value, selects rounded-corner
                    // rendering; untagged views show the bitmap as loaded.
                    Object object = imageView.getTag();
                    if (object != null) {
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(bitmap));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                    Object object = imageView.getTag();
                    if (object != null) {
                        // Failures follow the same tag rule, applied to the config's load-failed
                        // bitmap.
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(config.getLoadFailedBitmap()));
                    } else {
                        imageView.setImageBitmap(config.getLoadFailedBitmap());
                    }
                }
            });
        }
    }

    public static AnBitmapUtils getInstance() {
        // Fails fast with a RuntimeException instead of returning null when init has not run.
        if (instance == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }
        return instance;
    }

    public static Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
        return getInstance().getBitmapFromCache(uri, config);
    }

    public static void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        getInstance().clearCache(uri, afterClearCacheListener);
    }

    public static void clearCache() {
        getInstance().clearCache();
    }

}
