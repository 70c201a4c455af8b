/*
 * Each event goes first to a ScaleGestureDetector, which reports pinches to the listener. It then
 * goes through pointer bookkeeping that picks the active finger and stores its index in
 * mActivePointerIndex. Finally handleDrag turns moves of that finger into drag deltas and, on
 * lift, into a fling. getActiveX and getActiveY read that stored index, so onTouchEvent must
 * update it before calling handleDrag. The velocity tracker lives from a down until the matching
 * up or cancel.
 */
package com.obnetec.bigappleui.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * The GestureDetector used by the photo viewer: one-finger drags (followed by a fling when the
 * finger leaves fast enough) and two-finger pinch scaling, reported to the OnGestureListener.
 */
public class ScaleDragGestureDetector implements GestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Distance a finger must travel from its last recorded position before moves count as a drag.
     */
    private final float mTouchSlop;
    /**
     * Smallest speed, in pixels per second, that turns the end of a drag into a fling.
     */
    private final float mMinimumVelocity;

    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Index in the current event of the active pointer, refreshed in onTouchEvent for every event.
     */
    private int mActivePointerIndex = 0;

    public ScaleDragGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A degenerate factor is not passed on, and returning false leaves the detector
                // measuring from its earlier span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    private float getActiveX(MotionEvent ev) {
        try {
            // A stale or out-of-range index throws here, so the first pointer's coordinate is used
            // instead.
            return ev.getX(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event, including the ones that also feed the drag handling
        // below.
        mScaleDetector.onTouchEvent(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    // The active finger went up: carry on with another one.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    // Restarting from the new finger's position keeps the next delta from jumping
                    // by the gap between the two fingers.
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }
        // With no active pointer, pointer id 0 is looked up. findPointerIndex gives -1 when that
        // id is absent, which is clamped to 0.
        mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);
        if (mActivePointerIndex < 0) {
            mActivePointerIndex = 0;
        }
        handleDrag(ev);
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                // Every gesture starts as a possible tap.
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                // While not dragging, mLastTouch stays at the down point, so the distance builds
                // up across moves. With a slop of 8, moves of 5 then 10 pixels right give no drag
                // and then onDrag(10, 0).
                if (!mIsDragging) {
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // The tracker only collects the down and the moves after dragging starts, so
                    // the fling speed reflects the drag itself.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without a fling.
                recycle();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // 1000 makes the velocities pixels per second, the same unit as
                    // mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float vX = mVelocityTracker.getXVelocity();
                    final float vY = mVelocityTracker.getYVelocity();
                    // Either axis alone may qualify. With vX = -1200, vY = 300 and a minimum of
                    // 50, onFling gets (1200, -300), because the velocities are negated.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                recycle();
                break;
            default:
                break;
        }
    }

    private void recycle() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
