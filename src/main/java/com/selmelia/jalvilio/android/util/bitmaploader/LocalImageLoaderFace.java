/*
 * Static front for one shared LocalImageLoader that init creates, so init must run before any
 * other method, or the shared field is still null. init builds a loader whose cache entries only
 * hold a bitmap reference, and it sets the memory cache fraction to 0.3. The album thumbnail path
 * first chooses which file to load, then displays it through a fresh config with size limits and a
 * callback. That callback rotates the loaded bitmap by the orientation read from the original
 * file's path.
 */
package com.selmelia.jalvilio.android.util.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.local.CacheBean;
import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.BitmapDisplayConfigManager;
import com.selmelia.jalvilio.android.util.ImageUtils;

import java.io.File;

public abstract class LocalImageLoaderFace {

    /**
     * Set only by init and replaced on each later init call, so every method below reads whichever
     * loader was created last.
     */
    private static LocalImageLoader instance;

    /**
     * Synchronized so two threads calling init at once each assign a fully built loader in turn.
     */
    public static synchronized void init(Context application) {
        instance = new LocalImageLoader(application) {

            @Override
            protected CacheBean makeCacheBean() {

                // Each cache entry just keeps the bitmap it was given and returns it unchanged.
                return new CacheBean() {

                    private Bitmap bm;

                    @Override
                    public void setBitmap(Bitmap bm) {
                        this.bm = bm;
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return this.bm;
                    }
                };
            }
        };
        instance.getLocalImageLoaderConfig().setMemCacheSizePercent(0.3f);
    }

    public static void clearCacheAll() {
        instance.clearCacheAll();
    }

    public static Bitmap getBitmapFromCache(String filePath, BitmapDisplayConfig config) {
        // An empty path or a null config returns null before the loader is touched, so callers see
        // the same result as a cache miss.
        if (Validators.isEmpty(filePath) || config == null) return null;
        return instance.getBitmapFromCache(filePath, config);
    }

    public static void display(ImageView imageView, String filePath, BitmapDisplayConfig config) {
        instance.display(imageView, filePath, config);
    }

    /**
     * Loads loadImage only when it is non-empty and exists on disk, otherwise originalImageUrl.
     * For example, an empty string or a deleted file both fall back to the original. Rotation is
     * always taken from originalImageUrl.
     */
    public static void displayAlbumSmall(Context context, ImageView iv, String loadImage, String originalImageUrl) {
        if (Validators.isEmpty(loadImage)) {
            display80ForDegree(context, iv, originalImageUrl, originalImageUrl);
        } else {
            File file = new File(loadImage);

            if (file.exists()) {
                display80ForDegree(context, iv, loadImage, originalImageUrl);

            } else {
                display80ForDegree(context, iv, originalImageUrl, originalImageUrl);
            }
        }
    }

    /**
     * Uses the shared limit80pxConfig and no callback, so the bitmap is shown without rotation.
     */
    public static void display80(ImageView imageView, String filePath) {
        instance.display(imageView, filePath, BitmapDisplayConfigManager.limit80pxConfig);
    }

    /**
     * A new config is built on each call because the callback set on it captures this call's
     * originalFilePath and context.
     */
    public static void display80ForDegree(final Context context, final ImageView imageView, String filePath, final String originalFilePath) {
        BitmapDisplayConfig config = getLimit80dpConfig(context);

        config.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                // Shows the config's failed bitmap, which getLimit80dpConfig sets to errorPic.
                imageView.setImageBitmap(config.getLoadFailedBitmap());

            }

            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
                // rotate according to the orientation of the original image
                int degree = ImageUtils.getBitmapDegree(context, Uri.parse(originalFilePath));
                imageView.setImageBitmap(ImageUtils.rotateBitMap(bitmap, degree));

            }
        });
        instance.display(imageView, filePath, config);

    }

    /**
     * Both limits come from dimen150dp, converted to pixels by getDimension and truncated to int.
     * For example, 150dp at density 2.0 gives 300.0f, so the limit is 300. showOriginal is false,
     * so the loader is asked not to show the full-size image.
     */
    private static BitmapDisplayConfig getLimit80dpConfig(Context context) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(BitmapDisplayConfigManager.loadingPic);
        config.setLoadFailedBitmap(BitmapDisplayConfigManager.errorPic);
        config.setShowOriginal(false);
        config.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.dimen150dp));
        config.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.dimen150dp));
        return config;
    }

}
