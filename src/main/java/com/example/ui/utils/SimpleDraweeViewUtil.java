/*
 * Wraps Fresco for SimpleDraweeView. A lazily created shared instance holds the image pipeline,
 * fetched once in its constructor. It loads a URL into a view or falls back to a default
 * background, and evicts cached images. Every method catches any exception and only prints its
 * stack trace.
 */
package com.example.ui.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

public class SimpleDraweeViewUtil {
    private ImagePipeline mImagePipeline;
    private static SimpleDraweeViewUtil mSimpleDraweeViewUtil;

    private SimpleDraweeViewUtil() {
        // Fetched once, so Fresco has to be initialized before the first getinstance call.
        mImagePipeline = Fresco.getImagePipeline();
    }

    public static SimpleDraweeViewUtil getinstance() {
        if (mSimpleDraweeViewUtil == null) {
            mSimpleDraweeViewUtil = new SimpleDraweeViewUtil();
        }
        return mSimpleDraweeViewUtil;
    }

    /**
     * SimpleDraweeView加载网络图片
     *
     * @param photoview      加载的view
     * @param photourl       图片url
     * @param defaultDrawable 默认图片
     */
    public void showPic(SimpleDraweeView photoview, String photourl, Drawable defaultDrawable) {
        try {
            // A null or empty URL sets defaultDrawable as the view's background instead of loading
            // anything; otherwise the string is parsed to a Uri and handed to the view.
            if (photourl==null) {
                photoview.setBackground(defaultDrawable);
            } else if (TextUtils.isEmpty(photourl)) {
                photoview.setBackground(defaultDrawable);
            } else {
                photoview.setImageURI(Uri.parse(photourl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 移除某个uri缓存
     *
     * @param url
     */
    public void removeUriCache(String url) {
        try {
            // A null url is skipped; any other string is parsed and evicted from the pipeline's
            // caches.
            if (mImagePipeline != null && url != null) {
                mImagePipeline.evictFromCache(Uri.parse(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除所有缓存
     */
    public void removeCaches() {
        try {
            if (mImagePipeline != null) {
                mImagePipeline.clearCaches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
