/*
 * Gesture callbacks: drag deltas, fling start and velocity, and scale factor about a focus point.
 */
package com.obnetec.bigappleui.view.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
