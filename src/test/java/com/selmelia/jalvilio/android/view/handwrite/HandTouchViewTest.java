/*
 * Checks when and at what size a HandTouchView sends the character drawn on it. A main-looper
 * Handler collects bitmaps from messages whose what is 1, read from the bundle key bitmap. Both
 * tests draw the same three-event stroke. idleFor advances the main looper's clock, which lets the
 * tests check the delay after lifting and, in manual mode, that nothing goes out until startTask
 * is called.
 */
package com.selmelia.jalvilio.android.view.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandTouchViewTest {

    private final List<Bitmap> sent = new ArrayList<>();
    /**
     * Fields are rebuilt for each test because JUnit creates a new instance per test method, so
     * sent starts empty in both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sent.add(msg.getData().getParcelable("bitmap"));
            }
        }
    };

    /**
     * One stroke spanning 200 by 60 pixels: down at (20,20), a move to (120,60), up at (220,80).
     */
    private static void stroke(HandTouchView view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, 80, 0));
    }

    /** A written character is sent a second after lifting, scaled to the scale width. */
    @Test
    public void characterSentAfterPauseAtScaleWidth() {
        HandTouchView view = new HandTouchView(RuntimeEnvironment.getApplication());
        view.setMbitmaphHandler(handler);
        view.setScaleWidth(110);
        stroke(view);
        // 500 ms after lifting is short of the one-second delay, so nothing has been sent yet; the
        // next 600 ms crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(sent.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, sent.size());
        assertEquals(110, sent.get(0).getWidth());   // the stroke is wider than high
        // 84 * 110 = 9240, and divided by 224 that gives 41.25, which ends up as 41.
        assertEquals(41, sent.get(0).getHeight());   // (60 + 2 * 12) * 110 / (200 + 2 * 12)
    }

    /** In manual mode nothing is sent until startTask(), and an empty pad sends nothing. */
    @Test
    public void manualModeWaitsForStartTask() {
        HandTouchView view = new HandTouchView(RuntimeEnvironment.getApplication());
        view.setMbitmaphHandler(handler);
        // Manual mode keeps the stroke; three idle seconds then pass with nothing sent.
        view.setStartTask(true);
        stroke(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(sent.isEmpty());
        view.startTask();
        // The second startTask call yields no second bitmap, in line with the rule that an empty
        // pad sends nothing.
        view.startTask();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
    }
}
