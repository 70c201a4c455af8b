package com.selmelia.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/**
 * Told on the main thread when an image has loaded or failed; it puts the result into the view.
 */
public interface ImageLoadCallBack {

    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailed(ImageView imageView, BitmapDisplayConfig config);
}
