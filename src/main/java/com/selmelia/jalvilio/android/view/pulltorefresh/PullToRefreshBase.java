/*
 * Turns a vertical LinearLayout into a pull-to-refresh frame. The constructor wraps the child from
 * createRefreshableView in a FrameLayout and puts header and footer strips above and below it,
 * hidden by negative padding. onInterceptTouchEvent claims a drag once the finger passes the touch
 * slop at an end that is ready. onTouchEvent then feeds pullEvent, which scrolls this whole view
 * and steps mState through setState. setState alone drives the strips, the scrolling and the
 * listener call, and mCurrentMode, shared by all these steps, picks which strip and which listener
 * method apply.
 */
package com.selmelia.jalvilio.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A container that lets its scrolling child be pulled down at its top (or up at its bottom) to
 * refresh. Pulling further than the loading strip turns the state to RELEASE_TO_REFRESH; letting
 * go then refreshes (the listener is told) until onRefreshComplete(); letting go earlier springs
 * back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The finger travels this many times the distance the content moves. */
    static final float FRICTION = 2.0f;
    /**
     * Length of every animated scroll started by smoothScrollTo, whatever the distance, so long
     * and short moves take the same time.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * False for DISABLED and MANUAL_REFRESH_ONLY, which makes both touch handlers return false
         * at once so every touch reaches the child.
         */
        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        /**
         * MANUAL_REFRESH_ONLY also shows the footer, so setRefreshing in that mode refreshes from
         * the end.
         */
        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    /**
     * Distance in pixels, scaled for the screen density, that the finger must move before a drag
     * is claimed.
     */
    private final int mTouchSlop;
    /**
     * Latest finger Y; pullEvent measures the pull from mInitialMotionY to here.
     */
    private float mLastMotionY;
    /**
     * Finger Y at ACTION_DOWN, kept for the whole gesture as the zero of the pull.
     */
    private float mInitialMotionY;
    /**
     * True from the move that claims the gesture until up, cancel or RESET; while set,
     * onInterceptTouchEvent keeps every event for this view.
     */
    private boolean mIsBeingDragged = false;

    private State mState = State.RESET;
    private Mode mMode = Mode.PULL_FROM_START;
    /** The end being pulled: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    T mRefreshableView;
    /**
     * Kept so onSizeChanged can fix the child's height to this view's height.
     */
    private FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;

    /**
     * At most one of the two listeners is set, because each setter clears the other.
     */
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    /** The smooth scroll under way, stopped when another begins. */
    private Runnable mSmoothScroll;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This subclass hook runs from the base constructor, before the subclass's own field
        // initializers, so createRefreshableView must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first; updateUIForMode later puts the header before it and the footer after it.
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // Needs both strips, so it has to run after they are created.
        updateUIForMode();
    }

    /** Creates the child that scrolls (a ListView for PullToRefreshListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the child shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the child shows its last row at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setMode(Mode mode) {
        // Setting the same mode again does nothing, so the strips are not removed and re-added.
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Returns the header strip only, not the footer.
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    /**
     * Ends a refresh: the strip scrolls away and the state returns to RESET.
     */
    public final void onRefreshComplete() {
        // Does nothing unless refreshing, so a second call leaves the state alone.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Starts a refresh as if the user had pulled down, showing the strip. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * With doScroll false the strip takes its refreshing look and the listener is told, but the
     * content stays where it is.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            // PULL_FROM_START whenever the header shows, and also for DISABLED, where neither
            // strip shows; PULL_FROM_END for PULL_FROM_END and MANUAL_REFRESH_ONLY.
            mCurrentMode = mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout()
                    ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    /**
     * params is an optional doScroll flag read only by the refreshing states; the other states
     * ignore it.
     */
    final void setState(State state, boolean... params) {
        mState = state;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                // Scrolling back to 0 puts the strips behind the negative padding again.
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                // No flag means scroll, so setState(State.REFRESHING) alone brings the strip into
                // view.
                boolean doScroll = params.length == 0 || params[0];
                currentLayout().refreshing();
                if (doScroll) {
                    int size = currentLayout().getContentSize();
                    // A negative scroll moves the content down to show the header: a 60 px header
                    // gives scrollY -60, a 60 px footer gives +60.
                    smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -size : size);
                }
                // The listener is called synchronously inside this setState call, whether or not a
                // scroll was started.
                callRefreshListener();
                break;
            default:
                break;
        }
    }

    private LoadingLayout currentLayout() {
        // Any mode other than PULL_FROM_END, including DISABLED and BOTH, uses the header.
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void callRefreshListener() {
        // The plain listener wins over OnRefreshListener2 if both were ever set.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                // BOTH is ready at either end; the direction of the move then picks the end.
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                // DISABLED and MANUAL_REFRESH_ONLY never start a pull.
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        int action = event.getAction();
        // Up or cancel ends any drag and lets the child see the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag is claimed, every later event of the gesture is taken without further
        // checks.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // During a refresh every move is taken, so the child cannot scroll until
                // onRefreshComplete.
                if (isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    float y = event.getY();
                    // Measured from mLastMotionY, which ACTION_DOWN sets only when a pull was
                    // ready at that moment.
                    float diff = y - mLastMotionY;
                    if (Math.abs(diff) > mTouchSlop) {
                        // A move down at the top claims a start pull, a move up at the bottom an
                        // end pull. With slop 8, a 10 px move down at the top gives diff 10 and
                        // takes the header end. mInitialMotionY is not moved, so the slop distance
                        // counts toward the pull.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_START;
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mIsBeingDragged = true;
                            mCurrentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    // Both marks start at the touch point; a down while not ready leaves the old
                    // marks.
                    mLastMotionY = mInitialMotionY = event.getY();
                    mIsBeingDragged = false;
                }
                break;
            default:
                break;
        }
        // True hands the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        // While refreshing, every event is consumed and none changes the state.
        if (isRefreshing()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture so later moves arrive here even if no child took the down.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Refreshes only when the pull is past the strip and a listener is set;
                    // otherwise the pull springs back through RESET.
                    if (mState == State.RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the content by the pull and flips between PULL_TO_REFRESH and RELEASE_TO_REFRESH as
     * the pull passes the height of the loading strip.
     */
    private void pullEvent() {
        int newScrollValue;
        int itemDimension;
        // The pull is halved by FRICTION and kept on its own side of zero: a start pull gives only
        // negative values, an end pull only positive ones. Starting at Y 100 with the finger now
        // at 260 gives min(-160, 0) / 2 = -80.
        if (mCurrentMode == Mode.PULL_FROM_END) {
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }
        setHeaderScroll(newScrollValue);
        if (newScrollValue != 0) {
            // With a 60 px strip, -80 is past it: from PULL_TO_REFRESH the state turns to
            // RELEASE_TO_REFRESH, and turns back when the pull shrinks to 60 or less. A pull
            // already past the strip while the state is still RESET changes nothing until it comes
            // back within the strip.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setHeaderScroll(int value) {
        // Clamps the scroll to half this view's height either way, so a height of 1000 gives ±500.
        // Before layout the height is 0, which still gives a limit of 1.
        int max = Math.round(Math.max(getHeight(), 1) / FRICTION);
        value = Math.min(max, Math.max(-max, value));
        scrollTo(0, value);
    }

    private void smoothScrollTo(final int target) {
        // Cancels the scroll still running, so two animations never fight over scrollY.
        removeCallbacks(mSmoothScroll);
        final int start = getScrollY();
        // Nothing to animate, so no frame is posted.
        if (start == target) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        post(mSmoothScroll = new Runnable() {
            @Override
            public void run() {
                // Linear: t is the elapsed share of 200 ms, capped at 1. From -80 to 0, at 100 ms
                // t is 0.5 and scrollY is -40; the last frame lands exactly on the target.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) SMOOTH_SCROLL_DURATION_MS);
                scrollTo(0, Math.round(start + (target - start) * t));
                if (t < 1f) {
                    // Next frame about 16 ms later, until the time is used up.
                    postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Puts the loading strips in or out for the mode; they sit outside the visible area (negative
     * padding) until pulled in.
     */
    private void updateUIForMode() {
        // Removes any strip already added, so a mode change never adds one twice.
        if (mHeaderLayout.getParent() == this) {
            removeView(mHeaderLayout);
        }
        if (mFooterLayout.getParent() == this) {
            removeView(mFooterLayout);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (mMode.showHeaderLoadingLayout()) {
            // Index 0 puts the header above the wrapper.
            super.addView(mHeaderLayout, 0, lp);
        }
        if (mMode.showFooterLoadingLayout()) {
            super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
        // BOTH starts on the header; other modes use themselves, so currentLayout falls back to
        // the header for every mode except PULL_FROM_END.
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
    }

    private void refreshLoadingViewsSize() {
        // Negative padding as tall as each shown strip pushes it outside the visible area; a 60 px
        // header gives top padding -60.
        int top = mMode.showHeaderLoadingLayout() ? -mHeaderLayout.getContentSize() : 0;
        int bottom = mMode.showFooterLoadingLayout() ? -mFooterLayout.getContentSize() : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        // The list keeps the height of this view; the strips lie above and below it.
        final LayoutParams lp = (LayoutParams) mRefreshableViewWrapper.getLayoutParams();
        // The new layout is requested in a posted task, so it runs after the current size pass has
        // finished.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public interface OnRefreshListener<V extends View> {
        /**
         * Called from setState once for each refresh, whichever end was pulled.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Names the end that was pulled: onPullDownToRefresh for the header, onPullUpToRefresh for the
     * footer.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
