/*
 * Every touch is fed to two detectors. The scale-and-drag detector drives onScale, onDrag and
 * onFling, and the platform detector handles taps, double taps and long presses. What is drawn is
 * the base matrix, which fits the drawable in the view and is rebuilt by updateBaseMatrix,
 * followed by the supplementary matrix, which holds the user's zoom and pan. Each change to the
 * supplementary matrix goes through checkAndDisplayMatrix, which clamps it to the view and then
 * sets the image matrix. A fling runs as a Runnable that an OverScroller reposts each animation
 * frame until it settles.
 */
package com.selmelia.jalvilio.android.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.obnetec.bigappleui.view.photoview.gestures.OnGestureListener;
import com.obnetec.bigappleui.view.photoview.gestures.ScaleDragGestureDetector;

import java.lang.ref.WeakReference;

/**
 * Gives an ImageView pinch zoom, drag, fling and double-tap zoom (1x, 1.75x, 3x) through an image
 * matrix. The picture is first fitted centred in the view; while zoomed it cannot be dragged past
 * its edges. A single tap goes to the OnViewTapListener (and OnPhotoTapListener when on the
 * picture).
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Scale limits are measured against the fitted picture, so 1.0 means the base fit with no user
     * zoom.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;

    /**
     * Held weakly, so getImageView can return null once the view is gone; each entry point checks
     * for that.
     */
    private final WeakReference<ImageView> mImageView;
    private final GestureDetector mGestureDetector;
    /**
     * Library detector for pinch and drag, separate from the platform GestureDetector below.
     */
    private final com.obnetec.bigappleui.view.photoview.gestures.GestureDetector mScaleDragDetector;

    /** Fits the drawable in the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix rebuilt on each getDrawMatrix call; a caller must not keep it across calls.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Shared result of every getDisplayRect call, so its values change on the next call.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch buffer for reading matrix values.
     */
    private final float[] mMatrixValues = new float[9];

    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * Last seen layout bounds. They start at 0, so the first layout with a real size triggers a
     * refit.
     */
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;
    private boolean mZoomEnabled = true;
    /**
     * The running fling, if any; it is cancelled on a new touch down and in cleanup.
     */
    private FlingRunnable mCurrentFlingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
        // Replaces any touch listener the view had.
        imageView.setOnTouchListener(this);
        // Must be removed again, which cleanup does.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        mScaleDragDetector = new ScaleDragGestureDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);

        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mLongClickListener != null) {
                            mLongClickListener.onLongClick(getImageView());
                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Fires only after the double-tap timeout, so a double tap never also
                        // counts as a single tap.
                        return onSingleTap(e.getX(), e.getY());
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double taps cycle the zoom: below 1.75 it goes to 1.75, below 3 it goes
                        // to 3, otherwise back to 1. For example, 2.0 goes to 3.0 and 3.0 returns
                        // to 1.0, each time around the tap point.
                        float scale = getScale();
                        if (scale < mMidScale) {
                            setScale(mMidScale, e.getX(), e.getY());
                        } else if (scale < mMaxScale) {
                            setScale(mMaxScale, e.getX(), e.getY());
                        } else {
                            setScale(mMinScale, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
        // Fits right away; before layout the view has zero size, so the base matrix stays identity
        // until onGlobalLayout or setFrame refits.
        update();
    }

    public ImageView getImageView() {
        return mImageView.get();
    }

    /**
     * Reverses the constructor's listener registration and stops any fling; after this the view no
     * longer reaches this attacher.
     */
    public void cleanup() {
        ImageView imageView = mImageView.get();
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            imageView.setOnTouchListener(null);
        }
        cancelFling();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return mViewTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Turning zoom off resets the user matrix and falls back to FIT_CENTER; turning it on refits
     * and drops any earlier zoom.
     */
    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        update();
    }

    /**
     * A tap: tells the photo listener where on the picture (0..1 each way) when the tap is on it,
     * and the view listener in any case.
     */
    boolean onSingleTap(float x, float y) {
        // Returns true only when the photo listener took the tap; in that case the view listener
        // is not called. For example, a display rect with left 100 and width 400 and a tap at x
        // 300 gives 0.5.
        ImageView imageView = getImageView();
        if (imageView == null) {
            return false;
        }
        if (mPhotoTapListener != null) {
            RectF displayRect = getDisplayRect();
            if (displayRect != null && displayRect.contains(x, y)) {
                float xResult = (x - displayRect.left) / displayRect.width();
                float yResult = (y - displayRect.top) / displayRect.height();
                mPhotoTapListener.onPhotoTap(imageView, xResult, yResult);
                return true;
            }
        }
        if (mViewTapListener != null) {
            mViewTapListener.onViewTap(imageView, x, y);
        }
        return false;
    }

    /**
     * Reads only the user matrix, so the base fit does not count. The X scale stands for both axes
     * because every scale here is applied equally to X and Y.
     */
    public final float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /** Zooms to the scale (held between min and max) around the given point of the view. */
    public void setScale(float scale, float focalX, float focalY) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Clamped first, then turned into a factor relative to the current zoom; for example,
        // going from 1.75 to 3 posts a factor of about 1.714 around the focal point.
        scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, focalX, focalY);
        checkAndDisplayMatrix();
    }

    /**
     * Applies the bounds correction to the user matrix before measuring, so the rect is where the
     * clamped picture sits. Returns the shared mDisplayRect, or null without a view or drawable.
     */
    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return null;
        }
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Starts from the drawable's intrinsic size, then maps it through the given matrix into
        // view coordinates.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * The base fit comes first and the user matrix after it, so user translations are in view
     * pixels.
     */
    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    @Override
    public void onDrag(float dx, float dy) {
        ImageView imageView = getImageView();
        // Ignored while a pinch is running, so the fingers' movement during a pinch does not also
        // pan.
        if (imageView == null || mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // At an edge the pager behind may take the swipe.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            RectF rect = getDisplayRect();
            // The picture counts as being at an edge when the drag moves right with its left edge
            // at or inside the view's left edge, or moves left with its right edge at or inside
            // the view's right edge. A 1px tolerance absorbs rounding. A missing rect also counts
            // as an edge.
            boolean atEdge = rect == null || (dx >= 1f && rect.left >= -1f)
                    || (dx <= -1f && rect.right <= imageView.getWidth() + 1f);
            // At an edge the parent may intercept again, so a pager behind can take over the
            // swipe.
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // A new runnable replaces the reference; the previous one is stopped only by cancelFling.
        mCurrentFlingRunnable = new FlingRunnable(imageView);
        mCurrentFlingRunnable.fling(imageView.getWidth(), imageView.getHeight(), (int) velocityX, (int) velocityY);
        // The first frame runs on the next message loop pass, and run reposts itself after that.
        imageView.post(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Skips growing at max and shrinking at min. Otherwise it clamps: at 3.0 a factor of 1.1
        // is ignored, while at 2.9 a factor of 1.1 gives 3.19, clamped to 3, so the posted factor
        // is 3/2.9.
        if ((scale < mMaxScale || scaleFactor < 1f) && (scale > mMinScale || scaleFactor > 1f)) {
            float target = Math.max(mMinScale, Math.min(mMaxScale, scale * scaleFactor));
            float delta = target / scale;
            mSuppMatrix.postScale(delta, delta, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the touch to the view's normal handling when zoom is off or there
        // is no picture.
        if (!mZoomEnabled || ((ImageView) v).getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        // At touch down the parent is kept from intercepting, and onDrag may hand control back at
        // an edge. The down also stops any running fling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        // Both detectors see every event, and the touch counts as handled if either one used it.
        boolean handled = mScaleDragDetector.onTouchEvent(ev);
        if (mGestureDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Global layout fires for any layout in the window, so a refit happens only when this view's
     * bounds moved or resized. A refit drops the user's zoom.
     */
    @Override
    public void onGlobalLayout() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        int top = imageView.getTop();
        int right = imageView.getRight();
        int bottom = imageView.getBottom();
        int left = imageView.getLeft();
        if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
            updateBaseMatrix(imageView.getDrawable());
            mIvTop = top;
            mIvRight = right;
            mIvBottom = bottom;
            mIvLeft = left;
        }
    }

    /**
     * Refits after the drawable changed, dropping any zoom.
     */
    public void update() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // With zoom on, the base matrix is rebuilt, and updateBaseMatrix also resets the user
        // matrix.
        if (mZoomEnabled) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix(imageView.getDrawable());
        } else {
            // With zoom off, the view's own FIT_CENTER placement is used and the image matrix is
            // cleared.
            mSuppMatrix.reset();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageMatrix(null);
        }
    }

    private void updateBaseMatrix(Drawable d) {
        ImageView imageView = getImageView();
        if (imageView == null || d == null) {
            return;
        }
        // Space for the picture is the view's size minus its padding.
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        mBaseMatrix.reset();
        // Before layout, or for a drawable without an intrinsic size, the base matrix stays
        // identity. For example, a 1000x500 picture in a 500x500 view is scaled by 0.5 to 500x250
        // and offset 125 down to centre it.
        if (viewWidth > 0 && viewHeight > 0 && dw > 0 && dh > 0) {
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Any earlier zoom or pan is dropped whenever the base fit is rebuilt.
        mSuppMatrix.reset();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Every change to the user matrix ends here, so the clamp runs before anything is drawn.
     */
    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, and otherwise keeps its
     * edges outside the view's.
     */
    private void checkMatrixBounds() {
        // Example on the vertical axis: a picture 400 high with top 100 in an 800 view moves by
        // (800-400)/2-100 = 100, which centres it. A picture 1200 high with top 50 moves by -50,
        // so it no longer shows a gap above.
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = imageView.getHeight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = imageView.getWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // Only the user matrix changes here; the caller sets the image matrix.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    /**
     * Drives a fling with an OverScroller whose positions are the picture's offset past the view's
     * left and top edges, and applies each frame's change to the user matrix.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller mScroller;
        private int mCurrentX;
        private int mCurrentY;

        FlingRunnable(ImageView view) {
            mScroller = new OverScroller(view.getContext());
        }

        void cancelFling() {
            mScroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Scroll position is the negated left edge; for example, left -200 gives startX 200,
            // with a range of 0 up to the picture width minus the view width.
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // A picture no wider than the view gets an empty range, so it does not move
                // sideways.
                minX = maxX = startX;
            }
            int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            // When both axes already start at their maximum, no fling is started.
            if (startX != maxX || startY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            ImageView imageView = getImageView();
            // Stops reposting once the view is gone or the scroller has finished or been forced to
            // finish.
            if (imageView != null && mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                // The scroll offset grows as the picture moves left or up, so the translation is
                // old minus new; for example, going from 200 to 230 shifts the picture by -30.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                // Clamps every frame, so a fling cannot drag the picture past its edges.
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Repeats on the next animation frame.
                imageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Called from onSingleTap only when the tap lands on the picture.
     */
    public interface OnPhotoTapListener {
        /** x and y: where on the picture, each 0..1 from its left and top. */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Called for each single tap that the photo listener did not take.
     */
    public interface OnViewTapListener {
        /** x and y: where in the view, in pixels. */
        void onViewTap(View view, float x, float y);
    }
}
