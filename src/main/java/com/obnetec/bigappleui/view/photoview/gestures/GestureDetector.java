/*
 * Recognizes gestures from fed motion events, reports ongoing scaling and notifies a set listener.
 */
package com.obnetec.bigappleui.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
