/*
 * Builds a native image from an Android Bitmap plus a mask image and stores the returned native
 * handle in pointer.
 */
package com.evtania.app.pdf.fitz.android;

import android.graphics.Bitmap;

import com.evtania.app.pdf.fitz.Image;

public final class AndroidImage extends Image {
    public AndroidImage(Bitmap bitmap, AndroidImage mask) {
        super(0);
        // The mask must not be null, because its pointer is read here.
        pointer = newAndroidImageFromBitmap(bitmap, mask.pointer);
    }

    private native long newAndroidImageFromBitmap(Bitmap bitmap, long maskPtr);
}
