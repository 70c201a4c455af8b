package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from local files in image views: decodes them off the main thread, bounded to the
 * config's size, and keeps them in a memory cache keyed by path and size.
 */
public class LocalImageLoader {

    private final LocalImageLoaderConfig localImageLoaderConfig = new LocalImageLoaderConfig();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The key each view waits for, so a recycled view does not get an older image. */
    private final Map<ImageView, String> pendingKeys = new WeakHashMap<ImageView, String>();

    private LruMemoryCache<String, CacheBean> memoryCache;

    private static ExecutorService executor;

    public LocalImageLoader(Context context) {
    }

    public LocalImageLoaderConfig getLocalImageLoaderConfig() {
        return localImageLoaderConfig;
    }

    /**
     * Makes the holder of one cached bitmap. By default a soft reference, which the VM may clear
     * under memory pressure.
     */
    protected CacheBean makeCacheBean() {
        return new CacheBean() {

            private SoftReference<Bitmap> ref;

            @Override
            public void setBitmap(Bitmap bm) {
                ref = new SoftReference<Bitmap>(bm);
            }

            @Override
            public Bitmap getBitmap() {
                return ref == null ? null : ref.get();
            }
        };
    }

    /**
     * The cached bitmap of the file at the config's size, or null.
     */
    public Bitmap getBitmapFromCache(String filePath, BitmapDisplayConfig config) {
        if (filePath == null || config == null) {
            return null;
        }
        String key = filePath + config.getCacheKeySuffix();
        CacheBean bean = getMemoryCache().get(key);
        if (bean == null) {
            return null;
        }
        Bitmap bitmap = bean.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            getMemoryCache().remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * Shows the file in the view: at once from the cache, or else the loading bitmap first and the
     * decoded image when ready. The config's callback (if any) puts the result into the view;
     * without one the bitmap, or on failure the failure bitmap, is set directly. Call on the main
     * thread.
     */
    public void display(final ImageView imageView, final String filePath, final BitmapDisplayConfig config) {
        if (imageView == null || config == null) {
            return;
        }
        if (filePath == null || filePath.length() == 0) {
            synchronized (pendingKeys) {
                pendingKeys.remove(imageView);
            }
            deliverFailed(imageView, config);
            return;
        }
        final String key = filePath + config.getCacheKeySuffix();
        Bitmap cached = getBitmapFromCache(filePath, config);
        synchronized (pendingKeys) {
            if (cached != null) {
                pendingKeys.remove(imageView);
            } else {
                pendingKeys.put(imageView, key);
            }
        }
        if (cached != null) {
            deliverCompleted(imageView, cached, config);
            return;
        }
        if (config.getLoadingBitmap() != null) {
            imageView.setImageBitmap(config.getLoadingBitmap());
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (config.isShowOriginal()) {
                        bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, 0, 0);
                    } else {
                        bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, config.getBitmapMaxWidth(),
                                config.getBitmapMaxHeight());
                    }
                } catch (OutOfMemoryError e) {
                    getMemoryCache().removeAll();
                }
                if (bitmap != null) {
                    CacheBean bean = makeCacheBean();
                    bean.setBitmap(bitmap);
                    getMemoryCache().put(key, bean);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pendingKeys) {
                            if (!key.equals(pendingKeys.get(imageView))) {
                                // The view has since been given another image.
                                return;
                            }
                            pendingKeys.remove(imageView);
                        }
                        if (result != null) {
                            deliverCompleted(imageView, result, config);
                        } else {
                            deliverFailed(imageView, config);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes every cached bitmap.
     */
    public void clearCacheAll() {
        getMemoryCache().removeAll();
    }

    private void deliverCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadCompleted(imageView, bitmap, config);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void deliverFailed(ImageView imageView, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadFailed(imageView, config);
        } else if (config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    private synchronized LruMemoryCache<String, CacheBean> getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new LruMemoryCache<String, CacheBean>(Math.max(1, localImageLoaderConfig.getMemCacheSize())) {
                @Override
                protected int sizeOf(String key, CacheBean value) {
                    Bitmap bitmap = value.getBitmap();
                    return bitmap == null ? 1 : bitmap.getByteCount();
                }
            };
        }
        return memoryCache;
    }

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "LocalImageLoader");
                    t.setDaemon(true);
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                }
            });
        }
        return executor;
    }
}
