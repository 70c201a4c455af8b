/*
 * Loads bitmaps for list screens on a shared thread pool, from a memory cache, a file on external
 * storage or an HTTP download, and hands results back through a Handler. Each public static call
 * goes to one private singleton, whose loadImage2 queues a task. The task waits while loading is
 * locked and drops requests whose position falls outside the current start/end range. It then runs
 * either the display path or the download-only path. Remote images other than IMAGE_L go into a
 * size-bounded access-ordered map, and the rest into soft references.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.ImageEnums;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SyncImageLoader {

    /**
     * Created during class initialization, so the constructor and its Handler run on whichever
     * thread first touches this class.
     */
    private static SyncImageLoader syncImageLoader = new SyncImageLoader();

    private static final String TAG = SyncImageLoader.class.getSimpleName();

    private ExecutorService loadImageExecutor;

    private Object loadLock = new Object(); // 用于锁定对象
    /**
     * Volatile so pool threads see lock/unlock changes; a task waits on loadLock only if this is
     * false when the task starts.
     */
    private volatile boolean allowLoad = true; // 是否允许加载

    /**
     * Inclusive range of positions that are still loaded; a task whose position is outside it is
     * dropped without any callback.
     */
    private int startLoadIndex = 0;// 开始加载的页面
    private int endLoadIndex = 10000;// 结束加载的页面

    /**
     * Handler() binds to the current thread's Looper, so every view and progress-bar update posted
     * here runs on the thread that first used this class, which must be the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Static and shared: holds local files and IMAGE_L images, and the collector may clear them,
     * so a hit can still yield null.
     */
    private static Map<String, SoftReference<Bitmap>> imageSoftReference = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Running total of bitmap bytes in imagesCache, raised by the add in loadImage and lowered by
     * the evictions in checkSize.
     */
    private long currentMemorySize = 0;
    /**
     * Replaced in the constructor by 40% of the heap limit.
     */
    private long maxMemoryBytes = 10485760;
    /**
     * Access order (third argument true) keeps the least recently read entry first, and that is
     * the entry checkSize evicts.
     */
    private Map<String, Bitmap> imagesCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    private int threadPoolSize = 50;

    private SyncImageLoader() {

        // For example, a 256 MB heap limit gives a cap of about 102 MB of cached bitmap bytes.
        maxMemoryBytes = (long) (Runtime.getRuntime().maxMemory() * 0.4);
        LogUtils.info(TAG, "缓存图片最大堆内存大小： " + (maxMemoryBytes / 1024.0 / 1024.0) + "MB");

        initLoadImageExecutor();
    }

    private ExecutorService initLoadImageExecutor() {
        if (loadImageExecutor == null) {
            loadImageExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName("sync" + System.currentTimeMillis());
                    LogUtils.debug("ThreadId", t.getName()+":"+t.getId());
                    // Threads are named by their creation time and run one step below normal
                    // priority.
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                }
            });
        }

        return loadImageExecutor;
    }

    private long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Row stride times height: 400 bytes per row and 300 rows give 120000; null entries, which
        // are cached failures, count as 0.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void checkSize() {
        LogUtils.info(TAG, "当前占用内存大小=" + currentMemorySize + " 缓存中图片数=" + imagesCache.size());
        // Takes the first key of the access-ordered map, which is the least recently read image,
        // subtracts its size and recurses until the total fits the cap or the map is empty.
        if (imagesCache.size() > 0 && currentMemorySize > maxMemoryBytes) {
            // 最近最少使用的图片
            Object key = imagesCache.keySet().toArray()[0];
            long imageSize = getSizeInBytes(imagesCache.get(key));
            currentMemorySize -= imageSize;
            imagesCache.remove(key);
            LogUtils.error(TAG, "清除缓存减少:" + imageSize);
            checkSize();
        }
    }

    /**
     * 加载限制，防止无限次加载，加载的接口
     */
    private void setLoadLimit2(int startIndex, int endIndex) {
        // An inverted range is ignored and the previous limits stay in force; equal bounds admit a
        // single position.
        if (startIndex > endIndex) {
            return;
        }
        startLoadIndex = startIndex;
        endLoadIndex = endIndex;
    }

    /**
     * Clears the pause flag and resets the range to 0..10000; it does not notify loadLock, so only
     * unlock2 wakes waiting tasks.
     */
    private void restore2() {
        LogUtils.debug(TAG, "restore");
        allowLoad = true;

        startLoadIndex = 0;
        endLoadIndex = 10000;
    }

    /**
     * Only sets the flag: tasks already past the wait check keep running, while tasks that start
     * afterwards block in run until unlock.
     */
    private void lock2() {
        LogUtils.debug(TAG, "lock");
        allowLoad = false;
    }

    private void unlock2() {
        LogUtils.debug(TAG, "unlock");
        synchronized (loadLock) {
            allowLoad = true;
            loadLock.notifyAll(); // 唤醒线程
        }
    }

    /**
     * 重新加载图片接口
     * 
     * @param position
     * @param imageUrl
     * @param imageView
     * @param imageEnum
     * @param imageLoadListener
     * @param progressBar
     * @param isOnlyDownload
     */
    private void loadImage2(final int position, final String imageUrl, final ImageView imageView, final ImageEnums imageEnum, final OnImageLoadListener imageLoadListener, final ProgressBar progressBar,
            final boolean isOnlyDownload) {
        // Each request becomes one pool task; the range is checked when the task runs, so a range
        // set after queuing still filters it.
        loadImageExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // 当不允许加载时
                synchronized (loadLock) {
                    // Checked once under loadLock: a task blocks here while loading is locked and
                    // resumes after unlock2's notifyAll. An interrupt ends the wait and the load
                    // goes ahead.
                    if (!allowLoad) {
                        try {
                            loadLock.wait(); // 线程等待
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtils.debug(TAG, " position." + position + " startLoadIndex." + startLoadIndex + " endLoadIndex." + endLoadIndex);
                if (position <= endLoadIndex && position >= startLoadIndex) {
                    if (isOnlyDownload) {
                        downloadImage(imageUrl, imageEnum, imageLoadListener, progressBar);
                    } else {
                        loadImage(imageUrl, position, imageView, imageEnum, imageLoadListener, progressBar);
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the singleton, so display and download work runs one request at a time
     * across the pool. It checks the cache, otherwise loads from a file or the network, caches the
     * result (including null), and posts the bitmap to the listener or to the ImageView.
     */
    private synchronized void loadImage(final String imageUrl, final int position, final ImageView imageView, final ImageEnums imageEnum, final OnImageLoadListener imageLoadListener,
            final ProgressBar progressBar) {
        Bitmap image = null;
        LogUtils.debug(TAG, "synchronized loadImage：" + imageUrl + ";imageEnum:" + imageEnum.getValue());

        // URLs containing "http" that are not IMAGE_L use imagesCache; local paths and IMAGE_L use
        // soft references. For example, an http URL with IMAGE_L is soft-referenced.
        boolean isCacheImage = imageUrl.contains("http") && imageEnum.getValue() != ImageEnums.IMAGE_L.getValue();

        boolean isCache = false;
        if (isCacheImage) {
            // Uses containsKey rather than get, so a cached null from an earlier failed load still
            // counts as a hit.
            if (imagesCache.containsKey(imageUrl)) {
                isCache = true;
                image = imagesCache.get(imageUrl);
            }
        } else {
            // A cleared or stored-null soft reference yields null, which falls through to a fresh
            // load.
            SoftReference<Bitmap> softReference = imageSoftReference.get(imageUrl);
            if (softReference != null) {
                image = softReference.get();
            }

        }

        if (image != null) {
            final Bitmap bitmap = image;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageLoadListener == null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageLoadListener.onImageLoad(position, bitmap, imageView, imageEnum);
                    }
                }
            });
            LogUtils.debug(TAG, "缓存图片加载成功");
        } else {
            try {
                // False only for a cached null in imagesCache; then nothing is loaded and the post
                // below shows the error.
                if (!isCache) {
                    LogUtils.debug(TAG, "没有找到缓存图片");
                    image = loadImageFromUrl(imageUrl, imageEnum, progressBar);
                    if (image != null) {
                        if (isCacheImage) {
                            // 加入到cache中
                            if (!imagesCache.containsKey(imageUrl)) {
                                // The size is added and the cap enforced before the put, so
                                // checkSize can evict older entries but never this one.
                                long imageSize = getSizeInBytes(image);
                                currentMemorySize += imageSize; // 增加当前占用内存空间大小
                                LogUtils.info(TAG, "添加缓存增加:" + imageSize);
                                checkSize();
                            }
                            imagesCache.put(imageUrl, image);
                        } else {
                            imageSoftReference.put(imageUrl, new SoftReference<Bitmap>(image));
                        }
                    } else {
                        // 对空图片也做缓存，避免重复加载
                        if (isCacheImage) {
                            // Storing null makes later requests for this URL report an error
                            // without loading again.
                            imagesCache.put(imageUrl, null);
                        } else {
                            // A soft reference to null reads back as null, so the next request for
                            // this URL loads again.
                            imageSoftReference.put(imageUrl, new SoftReference<Bitmap>(null));
                        }
                    }
                }

                final Bitmap bitmap = image;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            if (imageLoadListener == null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageLoadListener.onImageLoad(position, bitmap, imageView, imageEnum);
                            }
                            LogUtils.debug(TAG, "网络或者本地图片加载成功");

                        } else {
                            if (imageLoadListener == null) {
                                imageView.setImageResource(R.drawable.icon_error);
                            } else {
                                imageLoadListener.onError(position, imageView, imageEnum);
                            }
                        }
                    }
                });

            } catch (final IOException e) {
                // An IOException leaves both caches unchanged, so the next request for the URL
                // retries.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageLoadListener == null) {
                            imageView.setImageResource(R.drawable.icon_error);
                        } else {
                            imageLoadListener.onError(position, imageView, imageEnum);
                        }

                        LogUtils.error(TAG, "网络或者本地图片加载失败");
                    }
                });
                e.printStackTrace();
            }
        }

    }

    private Bitmap loadImageFromUrl(String url, ImageEnums imageEnum, final ProgressBar progressBar) throws IOException {
        String imageUrl = url;
        boolean isLocal = false;
        Bitmap bitmap = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (imageUrl.contains("http")) {
                // 没有SD卡时只下载，不保存到本地文件
                bitmap = load4Url(url, null, imageEnum, progressBar);
            } else {
                LogUtils.error(TAG, "找不到SD卡:" + imageUrl);
            }
        } else {
            if (!imageUrl.contains("http")) {
                isLocal = true;
                imageUrl = imageUrl.replaceAll("file://", "");
            } else {
                String key = SecurityUtils.encodeByMD5(imageUrl);
                imageUrl = BitmapUtils.getImageFileUrl(key, imageEnum);
                LogUtils.debug(TAG, "本地文件转化");
            }

            File file = new File(imageUrl);
            if (file.exists()) {
                LogUtils.debug(TAG, "发现本地文件:" + imageUrl);
                bitmap = BitmapFactory.decodeFile(imageUrl);
                // A remote image whose saved file fails to decode is fetched again; a local file
                // that fails to decode gives null.
                if (bitmap == null && !isLocal) {
                    LogUtils.error(TAG, "本地文件已损坏，正在尝试重新下载:" + imageUrl);
                    bitmap = load4Url(url, imageUrl, imageEnum, progressBar);
                } else {
                    LogUtils.debug(TAG, "获取本地文件:" + imageUrl);
                }
            } else {
                if (isLocal) {
                    LogUtils.error(TAG, "没有找到文件:" + imageUrl);
                } else {
                    bitmap = load4Url(url, imageUrl, imageEnum, progressBar);
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows the progress bar, GETs the URL, decodes the body and passes bitmap and filePath (null
     * without storage) to BitmapUtils. ClientProtocolException and non-IO exceptions are swallowed
     * and give null; any other IOException is rethrown once the bar is hidden.
     */
    private Bitmap load4Url(String url, String filePath, ImageEnums imageEnum, final ProgressBar progressBar) throws IOException {
        Bitmap bitmap = null;
        IOException error = null;
        LogUtils.debug(TAG, "网络 图片下载:" + filePath);

        if (progressBar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        HttpResponse response;
        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Buffering the entity holds the whole body in memory before decoding.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = bufHttpEntity.getContent();
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                bitmap = BitmapUtils.saveBitmap2FileNameByType(bitmap, filePath, imageEnum);

                inputStream.reset();

                LogUtils.debug(TAG, "图片下载成功:" + url);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            error = e; // 网络错误交给调用者：显示失败，不把空图片放进缓存
        }catch(Exception ex){
            ex.printStackTrace();
        }

        if (bitmap == null) {
            LogUtils.error(TAG, "下载图片失败:" + url + "  filePath:" + filePath);
        }

        if (progressBar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        // Thrown only after the hide is posted, so the progress bar is hidden on failure as well.
        if (error != null) {
            throw error;
        }
        return bitmap;
    }

    /**
     * 下载图片
     * 
     * @param imageUrl
     * @param imageEnum
     * @param imageLoadListener
     * @param progressBar
     */
    private synchronized void downloadImage(final String imageUrl, final ImageEnums imageEnum, final OnImageLoadListener imageLoadListener, final ProgressBar progressBar) {
        // Uses the same lock as loadImage; an IOException reaches the listener as onError with
        // position 0 and no view, on the pool thread.
        LogUtils.debug(TAG, "synchronized downloadImage：" + imageUrl + ";imageEnum:" + imageEnum.getValue());
        try {
            downloadImageFromUrl(imageUrl, imageEnum, imageLoadListener, progressBar);
        } catch (IOException e) {
            e.printStackTrace();
            if (imageLoadListener != null) {
                imageLoadListener.onError(0, null, imageEnum);
            }
        }
    }

    /**
     * Handles only http URLs: each resolves to the same MD5-keyed file as the display path, which
     * is reused if it decodes and downloaded otherwise. Nothing enters the memory caches. Any
     * other URL, or missing storage, ends in onError, called on the pool thread with position 0.
     */
    private void downloadImageFromUrl(final String url, final ImageEnums imageEnum, final OnImageLoadListener imageLoadListener, final ProgressBar progressBar) throws IOException {
        String imageUrl = url;
        Bitmap bitmap = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.error(TAG, "找不到SD卡:" + imageUrl);
        } else {
            if (imageUrl.indexOf("http") != -1) {
                String key = SecurityUtils.encodeByMD5(imageUrl);
                imageUrl = BitmapUtils.getImageFileUrl(key, imageEnum);

                File file = new File(imageUrl);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(imageUrl);
                    if (bitmap == null) {
                        bitmap = load4Url(url, imageUrl, imageEnum, progressBar);
                    }
                } else {
                    bitmap = load4Url(url, imageUrl, imageEnum, progressBar);
                }
            }
        }
        if (imageLoadListener != null) {
            if (bitmap == null) {
                imageLoadListener.onError(0, null, imageEnum);
            } else {
                imageLoadListener.onImageLoad(0, bitmap, null, imageEnum);
            }
        }
    }

    /**
     * A null listener makes the bitmap, or the error icon, go straight into imageView.
     */
    public static void loadImage(int position, String imageUrl, ImageView imageView, ImageEnums imageEnum, OnImageLoadListener imageLoadListener, ProgressBar progressBar) {
        syncImageLoader.loadImage2(position, imageUrl, imageView, imageEnum, imageLoadListener, progressBar, false);
    }

    /**
     * The position still passes the range check, though the listener later receives 0.
     */
    public static void downloadImage(int position, String imageUrl, ImageEnums imageEnum, OnImageLoadListener imageLoadListener, ProgressBar progressBar) {
        syncImageLoader.loadImage2(position, imageUrl, null, imageEnum, imageLoadListener, progressBar, true);
    }

    public static void setLoadLimit(int startIndex, int endIndex) {
        syncImageLoader.setLoadLimit2(startIndex, endIndex);
    }

    public static void restore() {
        syncImageLoader.restore2();
    }

    /**
     * Pauses tasks that have not started yet; unlock resumes them.
     */
    public static void lock() {
        syncImageLoader.lock2();
    }

    public static void unlock() {
        syncImageLoader.unlock2();
    }

    /**
     * Callbacks from loadImage run through the handler, while those from downloadImage run on a
     * pool thread.
     */
    public interface OnImageLoadListener {
        void onImageLoad(int position, Bitmap bitmap, ImageView imageView, ImageEnums imageEnum);

        void onError(int position, ImageView imageView, ImageEnums imageEnum);
    }
}
