/*
 * Drives a PullToRefreshListView with touch drags and checks its refresh states. newList builds a
 * three-row list in a fresh activity, records pull-down and pull-up callbacks in the shared calls
 * list, and lays the view out at 480 by 800. The tests cover a long pull that refreshes until
 * onRefreshComplete, short and disabled pulls that stay at RESET, a manual setRefreshing, and a
 * refresh completed inside its own callback before any animation frame.
 */
package com.selmelia.jalvilio.android.view.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Records the order of callbacks for each test; JUnit's new instance per test keeps it empty
     * at the start.
     */
    private final List<String> calls = new ArrayList<>();

    private PullToRefreshListView newList(PullToRefreshBase.Mode mode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.setMode(mode);
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"one", "two", "three"}));
        // OnRefreshListener2 splits the callback by direction, so the entries in calls show which
        // end triggered the refresh.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        // The view is attached as content and the main looper is idled so posted work runs before
        // the explicit measure and layout.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart and an up at t + 200 through
     * dispatchTouchEvent, so the view's intercept handling runs. For a drag from 100 to 700, each
     * move adds 60 pixels.
     */
    private static void drag(PullToRefreshBase<?> view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** A long pull down at the top refreshes; onRefreshComplete returns to RESET. */
    @Test
    public void pullPastHeaderRefreshesUntilComplete() {
        PullToRefreshListView view = newList(PullToRefreshBase.Mode.BOTH);
        // A 600-pixel pull down starting from the top of the list.
        drag(view, 100, 700);
        assertEquals(PullToRefreshBase.State.REFRESHING, view.getState());
        assertEquals(List.of("down"), calls);

        view.onRefreshComplete();
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        assertFalse(view.isRefreshing());
    }

    /** A short pull springs back without refreshing; a disabled list never refreshes. */
    @Test
    public void shortPullOrDisabledModeDoesNotRefresh() {
        PullToRefreshListView view = newList(PullToRefreshBase.Mode.PULL_FROM_START);
        // A 30-pixel pull is short; on release the view returns to RESET without calling the
        // listener.
        drag(view, 100, 130);
        assertEquals(PullToRefreshBase.State.RESET, view.getState());

        // With DISABLED, the same 600-pixel drag leaves both the state and calls unchanged.
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(view, 100, 700);
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        assertTrue(calls.isEmpty());

        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // No drag is needed: setRefreshing(true) enters MANUAL_REFRESHING and fires the pull-down
        // callback, the first entry in calls for this test.
        view.setRefreshing(true);
        assertEquals(PullToRefreshBase.State.MANUAL_REFRESHING, view.getState());
        assertEquals(List.of("down"), calls);
    }

    /** A refresh started from rest and ended before the strip's first frame leaves the strip hidden. */
    @Test
    public void refreshEndedBeforeTheFirstFrameHidesTheStrip() throws InterruptedException {
        PullToRefreshListView view = newList(PullToRefreshBase.Mode.PULL_FROM_START);
        // This listener replaces the two-way one from newList and completes the refresh
        // synchronously, from inside its own callback.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });
        view.setRefreshing();
        // Twenty rounds of 20 ms of real sleep plus 20 ms of looper time move both the wall clock
        // and the looper clock forward by about 400 ms, so timing read from either clock advances.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        // A scrollY of 0 means the header strip has been scrolled fully back out of view.
        assertEquals(0, view.getScrollY());
    }
}
