/*
 * Turns an Android Bitmap into a ZXing luminance source, binarizes it with HybridBinarizer and
 * runs MultiFormatReader over it, so one call returns the decoded Result, or null when the bitmap
 * is null or nothing is found.
 */
package com.selmelia.jalvilio.android.third.qr.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 识别图片中的二维码
 */
public class DecodeImage {

    /**
     * 从图片中解析二维码，没有二维码时返回null
     */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Fills ARGB ints row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
