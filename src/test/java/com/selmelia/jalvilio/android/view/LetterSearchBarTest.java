/*
 * Checks how a four-letter LetterSearchBar maps touch y to a letter. At a height of 400 each
 * letter gets a 100-pixel row, so y 10 and 90 fall in row 0, 250 in row 2 and 399 in row 3, while
 * 450 lies past the bottom. The change listener collects the reported letters and the dismiss
 * listener sets a flag. The test expects A, C, D with no repeat for row 0 and nothing past the
 * end, then dismissal on lift.
 */
package com.selmelia.jalvilio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterSearchBarTest {

    /**
     * Touch at x 5, inside the 50-wide bar, at the given y.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, y, 0);
    }

    /** Sliding down the bar reports each letter once as the finger reaches it; lifting hides. */
    @Test
    public void touchPicksLetterUnderFingerAndLiftDismisses() {
        LetterSearchBar bar = new LetterSearchBar(RuntimeEnvironment.getApplication(),
                new String[]{"A", "B", "C", "D"});
        bar.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 50, 400);
        final List<String> letters = new ArrayList<>();
        final boolean[] dismissed = {false};
        bar.setOnLetterChange(letters::add);
        bar.setDismissLetterShow(() -> dismissed[0] = true);

        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));    // row 0
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 90));    // still row 0: no repeat
        // The jump from 90 to 250 skips row 1 entirely, so B is never reported.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250));   // row 2
        // 399 is the last pixel inside the 400-high bar, so it still maps to row 3 rather than
        // past the end.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 399));   // row 3
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 450));   // below the bar: ignored
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, 450));

        assertEquals(List.of("A", "C", "D"), letters);
        assertTrue(dismissed[0]);
    }
}
