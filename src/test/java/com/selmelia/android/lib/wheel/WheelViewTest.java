/*
 * Builds a WheelView over five fixed strings, 300 pixels wide with a height it picks itself, and
 * moves it with a slow scripted drag so the result comes from where the drag ends. The tests check
 * that it settles on the nearest item and reports it, and that at the end it either stops or wraps
 * when cyclic.
 */
package com.selmelia.android.lib.wheel;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selmelia.android.lib.wheel.adapter.WheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private final List<String> items = Arrays.asList("事假", "病假", "年假", "调休", "婚假");

    private WheelView newWheel(boolean cyclic) {
        // The wheel reads its text size and colours through the pinned ids of lib/R.java.
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        // Gives the wheel a parent before it is measured and laid out.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        wheel.setCyclic(cyclic);
        wheel.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return items.get(index);
            }

            @Override
            public int indexOf(String item) {
                return items.indexOf(item);
            }
        });
        // UNSPECIFIED lets the wheel choose its own height, which layout then uses.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        return wheel;
    }

    private static void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        // Touches at y = 200, moves in 20 equal steps 100 ms apart, and lifts 500 ms after the
        // last step at y + dy; a negative dy drags upward.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // slow steps, so no fling follows
        for (int i = 1; i <= 20; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, y + dy * i / 20, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Dragging up by two rows selects two items further and tells the listener. */
    @Test
    public void dragSelectsNearestItem() {
        WheelView wheel = newWheel(false);
        List<Integer> selected = new ArrayList<>();
        wheel.setOnItemSelectedListener(selected::add);
        wheel.setCurrentItem(1);

        // Each step moves 0.11 rows; 2.2 rows up from item 1 rests at 3.2, and the nearest item is
        // 3.
        drag(wheel, -2.2f * wheel.itemHeight());
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(Integer.valueOf(3), selected.get(selected.size() - 1));
    }

    /** Without cyclic mode the wheel stops at the last item; with it, it wraps to the first. */
    @Test
    public void endsClampOrWrap() {
        WheelView straight = newWheel(false);
        straight.setCurrentItem(3);
        drag(straight, -4 * straight.itemHeight());
        // 3 plus 4 rows would be 7, past the last index, so the wheel stops at 4; the cyclic
        // wheel's 3 plus 2 is 5, which wraps to 0 among five items.
        assertEquals(4, straight.getCurrentItem());

        WheelView cyclic = newWheel(true);
        cyclic.setCurrentItem(3);
        drag(cyclic, -2 * cyclic.itemHeight());
        assertEquals(0, cyclic.getCurrentItem());
    }
}
