/*
 * Wraps toast display for the app. Plain text toasts delegate to the framework ToastUtils. The
 * *2Ui variants post to a main-looper Handler so background threads can show toasts. An image
 * variant builds a centered toast around an ImageView.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 应用内的 Toast 提示。文字提示交给框架的 {@link com.selmelia.andframe.bigapple.utils.ToastUtils}，
 * 这里加上从任意线程提示和图片提示。
 */
public abstract class ToastUtils {

    /**
     * Bound to the main looper, so it can be created on any thread and everything posted to it
     * runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void displayTextShort(Context context, CharSequence text) {
        com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(context, text);
    }

    public static void displayTextLong(Context context, CharSequence text) {
        com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextLong(context, text);
    }

    /**
     * Alias of displayTextShort, just as showLong is an alias of displayTextLong.
     */
    public static void showShort(Context context, CharSequence text) {
        displayTextShort(context, text);
    }

    public static void showLong(Context context, CharSequence text) {
        displayTextLong(context, text);
    }

    /**
     * 在任意线程调用：投递到主线程显示短提示
     */
    public static void displayTextShort2Ui(final Context context, final CharSequence text) {
        displayTextShort2Handler(context, text, MAIN_HANDLER);
    }

    /**
     * 在任意线程调用：投递到主线程显示长提示
     */
    public static void displayTextLong2Ui(final Context context, final CharSequence text) {
        displayTextLong2Handler(context, text, MAIN_HANDLER);
    }

    /**
     * 通过给定 handler（绑定主线程）显示短提示
     */
    public static void displayTextShort2Handler(Context context, CharSequence text, Handler handler) {
        com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort2Handler(context, text, handler);
    }

    /**
     * 通过给定 handler（绑定主线程）显示长提示
     */
    public static void displayTextLong2Handler(final Context context, final CharSequence text, Handler handler) {
        // Runs displayTextLong on the handler's thread, so the handler must belong to a looper
        // thread, usually the main one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, text);
            }
        });
    }

    /**
     * 居中显示一张图片的短提示（如收藏成功/失败）
     */
    public static void displayImageToastShort(Context context, int resId) {
        // This method is not posted to any handler, so call it on the main thread.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        Toast toast = new Toast(context);
        toast.setView(imageView);
        // Center gravity with zero x and y offsets places the image in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
