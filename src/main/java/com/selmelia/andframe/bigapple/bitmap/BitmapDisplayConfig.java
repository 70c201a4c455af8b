package com.selmelia.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * How an image is shown: the bitmaps while loading and on failure, the size bound it is decoded
 * to (unless the original is shown), and the callback that puts the result into the view.
 */
public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;

    private Bitmap loadFailedBitmap;

    private boolean showOriginal;

    private int bitmapMaxWidth;

    private int bitmapMaxHeight;

    private ImageLoadCallBack imageLoadCallBack;

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    /**
     * @param showOriginal true to decode at full size, ignoring the size bound
     */
    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public void setBitmapMaxWidth(int bitmapMaxWidth) {
        this.bitmapMaxWidth = bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxHeight(int bitmapMaxHeight) {
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }

    /**
     * The part of a cache key that tells decoded sizes apart: the same image bounded to 80 and
     * to 600 pixels are two entries.
     */
    public String getCacheKeySuffix() {
        return showOriginal ? "#original" : "#" + bitmapMaxWidth + "x" + bitmapMaxHeight;
    }
}
