package com.selmelia.jalvilio.android.photoview.gestures;

/**
 * 缩放/拖动/滑动 监听器
 *
 */
public interface OnGestureListener {

    /**
     * 拖动
     *
     * @param dx 事件X
     * @param dy 事件Y
     */
    public void onDrag(float dx, float dy);

    /**
     * 滑动
     *
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    public void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * 放大或缩小
     *
     * @param scaleFactor 缩放比例
     * @param focusX      焦点X
     * @param focusY      焦点Y
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

}
