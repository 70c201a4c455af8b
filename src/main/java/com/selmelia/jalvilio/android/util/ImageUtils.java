/*
 * Decodes, rotates, scales and saves images for upload, builds local avatar paths and sized
 * network image URLs, turns bitmaps into PNG bytes, draws a volume meter, and supplies touch
 * listeners that dim a view while it is pressed. The upload path runs through decode: it reads the
 * bounds first, picks a power-of-two sample, decodes through decodeStream, shrinks with
 * scaleToMaxSide and rotates by the EXIF angle from getBitmapDegree. saveJpeg then writes the
 * result. compressImage and changeOppositeSize both use that path; they differ in the size limit
 * and in whether an unreadable source returns null or throws. The class holds no mutable state,
 * and both listeners are shared static instances.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.jalvilio.android.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理：压缩、旋转、缩放，头像等本地路径，网络图片尺寸版本（l/m/s），按下变暗效果。
 */
public abstract class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** 上传前压缩的最长边 */
    public static final int COMPRESS_MAX_SIDE = 1280;

    /** 上传前压缩的 JPEG 质量 */
    public static final int COMPRESS_QUALITY = 80;

    /** MediaRecorder.getMaxAmplitude 的上限 */
    private static final float MAX_AMPLITUDE = 32767f;

    /**
     * 按下时变暗（ImageView 加灰色滤镜，其他 View 降低透明度），抬起或取消时恢复；不消费事件
     */
    public static final View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only DOWN, UP and CANCEL change the look. MOVE and every other action leave both
            // flags false, so the view keeps its current state while the finger moves.
            boolean pressed = event.getAction() == MotionEvent.ACTION_DOWN;
            boolean released = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            // An ImageView gets a multiply filter, which darkens its image but leaves its
            // background alone. Any other view fades as a whole through its alpha.
            if (v instanceof ImageView) {
                if (pressed) {
                    ((ImageView) v).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else if (released) {
                    ((ImageView) v).clearColorFilter();
                }
            } else {
                if (pressed) {
                    v.setAlpha(0.6f);
                } else if (released) {
                    v.setAlpha(1f);
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and long-press
            // handling still runs after the dimming.
            return false;
        }
    };

    /**
     * 文字按下变暗：降低透明度，抬起或取消时恢复；不消费事件
     */
    public static final View.OnTouchListener TEXT_VIEW_TOUCH_DARK = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Unlike VIEW_TOUCH_DARK, this listener always uses alpha, even on an ImageView, so it
            // never touches a color filter that was set elsewhere.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * 网络图片的尺寸版本：地址以 /l.jpg、/m.jpg、/s.jpg 结尾时换成 /{type}.jpg，其他地址原样返回
     */
    public static String getImageForType(String url, String type) {
        if (url == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1 and last becomes the whole string. The slash >= 0
        // test then keeps such strings unchanged.
        int slash = url.lastIndexOf('/');
        String last = url.substring(slash + 1);
        // The name must be exactly one of l, m or s, then a dot and word characters. For example,
        // .../abc/m.jpg with type "s" gives .../abc/s.jpg, and the extension is kept from last.
        // Names such as photo.jpg or ml.jpg do not match and come back unchanged.
        if (slash >= 0 && last.matches("[lms]\\.\\w+")) {
            return url.substring(0, slash + 1) + type + last.substring(1);
        }
        return url;
    }

    /**
     * 本地图片的宽高，格式 "宽,高"；读不出时返回空串
     */
    public static String getImageTips(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. decodeFile
        // returns no bitmap in this mode, so the answer is read from options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the sizes not positive, and that is the only case
        // that gives "".
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        return options.outWidth + "," + options.outHeight;
    }

    /**
     * The small profile path is the profile folder plus the file name plus "_s", with no
     * extension. The child, class and circle paths below instead use their own subfolder and end
     * in _l.jpg or _s.jpg.
     */
    public static String getProfilePathSmall(String fileName) {
        return Constants.IMAGE_PATH_PROFILE + fileName + "_s";
    }

    public static String getChildHeadPathBig(String childId) {
        return Constants.IMAGE_PATH_PROFILE + "child/" + childId + "_l.jpg";
    }

    public static String getChildHeadPathSmall(String childId) {
        return Constants.IMAGE_PATH_PROFILE + "child/" + childId + "_s.jpg";
    }

    public static String getClassHeadPathBig(String classId) {
        return Constants.IMAGE_PATH_PROFILE + "class/" + classId + "_l.jpg";
    }

    public static String getClassHeadPathSmall(String classId) {
        return Constants.IMAGE_PATH_PROFILE + "class/" + classId + "_s.jpg";
    }

    public static String getCirclePathBig(String circleId) {
        return Constants.IMAGE_PATH_PROFILE + "circle/" + circleId + "_l.jpg";
    }

    public static String getCirclePathSmall(String circleId) {
        return Constants.IMAGE_PATH_PROFILE + "circle/" + circleId + "_s.jpg";
    }

    /**
     * 照片的 EXIF 旋转角度（0/90/180/270），读不出时为 0
     */
    public static int getBitmapDegree(Context context, Uri uri) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            // A URI with no scheme or the file scheme is read as a filesystem path. Content and
            // other schemes are opened through the ContentResolver.
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                exif = new ExifInterface(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    // The ExifInterface constructor reads the attributes from the stream, so
                    // closing the stream in finally does not affect the getAttributeInt call
                    // below.
                    exif = new ExifInterface(in);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, a permission error or bad EXIF data, is logged
            // and leaves exif null, which maps to 0 degrees.
            Log.w(TAG, "getBitmapDegree " + uri + ": " + e);
        } finally {
            CloseUtils.closeQuietly(in);
        }
        if (exif == null) {
            return 0;
        }
        // A photo without an orientation tag defaults to NORMAL and so gives 0.
        return getDegree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }

    private static int getDegree(int orientation) {
        // Only the three pure rotations map to an angle. Flipped and transposed orientations fall
        // to the default case and yield 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 顺时针旋转；角度为 0 或图片为 null 时原样返回
     */
    public static Bitmap rotateBitMap(Bitmap bitmap, int degree) {
        // degree % 360 == 0 also covers 360 and -360. A negative angle that is not a multiple of
        // 360 rotates counter-clockwise through postRotate.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The new bitmap is sized to the rotated bounds, so 400x300 at 90 degrees becomes 300x400.
        // The source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读入本地图片：按 EXIF 转正，最长边缩到不超过 maxSide；读不出返回 null
     */
    private static Bitmap decode(Context context, Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass: with inJustDecodeBounds set, only the dimensions are read, into options.
        decodeStream(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while a further halving would still leave the longest side at or
        // above maxSide. For 4000x3000 with maxSide 1280: 4000/2 = 2000 >= 1280 gives sample 2,
        // then 4000/4 = 1000 < 1280 stops. The pixels decode at 2000x1500, and scaleToMaxSide
        // takes them to 1280x960.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // A fresh Options object is needed because the bounds-only flag on the old one would make
        // the second decode return no bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeStream(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        // Scaling runs before rotation. A limit on the longest side is unaffected by 90-degree
        // turns, and getBitmapDegree opens the URI again to read EXIF.
        bitmap = scaleToMaxSide(bitmap, maxSide);
        return rotateBitMap(bitmap, getBitmapDegree(context, uri));
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                // File paths are decoded by BitmapFactory straight from the path. Only the other
                // schemes open a stream, and the finally block closes that stream after either
                // branch returns.
                return BitmapFactory.decodeFile(uri.getPath(), options);
            }
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver is treated like an undecodable image. In the
            // bounds-only pass the caller then sees outWidth not positive.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    private static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) <= maxSide) {
            return bitmap;
        }
        // For 2000x1500 with maxSide 1280, the scale is 0.64, which gives 1280x960. The max(1, …)
        // floor stops a very thin image such as 5000x1 from rounding a side to 0 (0.256 rounds to
        // 0), which createScaledBitmap would reject.
        float scale = (float) maxSide / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    private static void saveJpeg(Bitmap bitmap, String destPath, int quality) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // Missing parent folders are created first. If they still cannot be made, the
        // FileOutputStream constructor throws the IOException that reaches the caller.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            // The stream is closed in finally, whether compress returns or throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    /**
     * 压缩上传用图片：转正、最长边不超过 1280、JPEG 质量 80，写到 destPath
     *
     * @return 压缩后的图片，源图读不出时为 null（不写文件）
     */
    public static Bitmap compressImage(Context context, String srcPath, String destPath) throws IOException {
        // Wrapping the path in a file URI sends decode down its decodeFile branch, and EXIF is
        // read from the same path.
        Bitmap bitmap = decode(context, Uri.fromFile(new File(srcPath)), COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        // An IOException from writing propagates. The caller receives the bitmap that was written.
        saveJpeg(bitmap, destPath, COMPRESS_QUALITY);
        return bitmap;
    }

    /**
     * 降低图片质量后另存（同 {@link #compressImage}），源图读不出时不写文件
     */
    public static void dropImageQuality(Context context, String srcPath, String destPath) {
        try {
            // Only IOException is caught and logged. Runtime errors from decoding still propagate,
            // and the returned bitmap is dropped.
            compressImage(context, srcPath, destPath);
        } catch (IOException e) {
            Log.w(TAG, "dropImageQuality " + srcPath + ": " + e);
        }
    }

    /**
     * 把选中或拍摄的图片转正并缩到最长边不超过 maxSide 后写到 destPath
     *
     * @throws IOException 图片读不出或写入失败
     */
    public static void changeOppositeSize(Context context, Uri uri, String destPath, int maxSide) throws IOException {
        Bitmap bitmap = decode(context, uri, maxSide);
        // Unlike compressImage, an undecodable source becomes an IOException here, so a caller
        // handles read and write failures in one catch.
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        saveJpeg(bitmap, destPath, COMPRESS_QUALITY);
    }

    /**
     * 下载网络图片（分享图标）到本地路径；阻塞，不能在主线程调用
     *
     * @return 是否成功
     */
    public static boolean saveImage(String url, String path) {
        // The blocking download and its success flag come straight from FileUtils.loadVoiceUrl.
        return FileUtils.loadVoiceUrl(url, path);
    }

    /**
     * PNG 字节
     *
     * @param needRecycle 转换后回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // The recycle happens only after compress has written every byte into the stream, so
            // the returned array is complete.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 按面积等比缩小，使 PNG 大小不超过 maxSizeKb（微信分享缩略图限制）
     */
    public static Bitmap imageZoom(Bitmap bitmap, double maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The size is measured from a full PNG encode in memory, in KB (bytes / 1024).
        double sizeKb = out.size() / 1024.0;
        if (sizeKb <= maxSizeKb) {
            return bitmap;
        }
        // PNG size grows roughly with pixel count, so the side factor is the square root of the
        // size ratio. For 128 KB against a 32 KB limit the scale is 2, which halves width and
        // height and quarters the area. Only one pass is made: the scaled bitmap is not encoded
        // again to check its size.
        double scale = Math.sqrt(sizeKb / maxSizeKb);
        int w = Math.max(1, (int) (bitmap.getWidth() / scale));
        int h = Math.max(1, (int) (bitmap.getHeight() / scale));
        // A new bitmap is returned and the source is left as it is. When no scaling was needed,
        // the same instance came back above.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static void bitmapRecycle(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so calling this twice on the same
        // reference is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 录音音量图：5 格音量条，按当前音量点亮
     */
    public static Bitmap getVoiceBitmap(Context context, float amplitude) {
        // unit is 6dp in pixels, rounded and at least 1. Each bar and each gap is one unit wide.
        int unit = Math.max(1, Math.round(DisplayUtils.getPxByDp(context, 6)));
        int bars = 5;
        // Five bars with four one-unit gaps give 9 units of width, and the tallest bar gives 10
        // units of height. For example, unit 12 gives a 108x120 bitmap.
        int width = unit * (bars * 2 - 1);
        int height = unit * bars * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The amplitude is clamped to the range 0 to 1 of MAX_AMPLITUDE, then multiplied by the
        // bar count and rounded up. Amplitude 10000 gives 0.305 × 5 = 1.53, which lights 2 bars. 0
        // lights none, and 32767 or more lights all 5.
        int lit = (int) Math.ceil(Math.min(1f, Math.max(0f, amplitude / MAX_AMPLITUDE)) * bars);
        for (int i = 0; i < bars; i++) {
            paint.setColor(i < lit ? Color.WHITE : Color.argb(80, 255, 255, 255));
            int left = i * unit * 2;
            // Bar i is 2·(i+1) units tall and anchored at the bottom, so the bars step up from
            // left to right and the fifth reaches the top at 0.
            int top = height - (i + 1) * unit * 2;
            canvas.drawRect(left, top, left + unit, height, paint);
        }
        return bitmap;
    }
}
