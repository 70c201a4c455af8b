package com.selmelia.jalvilio.android.photoview.gestures;

import android.view.MotionEvent;

/**
 * 缩放/拖动/滑动
 *
 */
public interface GestureDetector {

    /**
     * 是否在放大或缩小
     *
     * @return
     */
    public boolean isScaling();

    /**
     * 设置监听器
     *
     * @param onGestureListener
     */
    public void setOnGestureListener(OnGestureListener onGestureListener);

    /**
     * 拦截信号
     *
     * @param ev
     * @return
     */
    public boolean onTouchEvent(MotionEvent ev);
}
