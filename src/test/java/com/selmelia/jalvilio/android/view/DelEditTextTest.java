/*
 * Checks DelEditText's clear icon, read as the right compound drawable at index 2 of
 * getCompoundDrawables. The field sits in a FrameLayout set as the activity's content and is laid
 * out at 400 by 80, so tap x positions map to known spots. Text set without focus shows no icon;
 * after requestFocus, setting the text again shows it. A tap inside the text keeps the number,
 * while a tap near the right edge empties the field and hides the icon again.
 */
package com.selmelia.jalvilio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelEditTextTest {

    /**
     * Sends a down and, 50 ms later, an up at the same x and at y 10 straight to onTouchEvent,
     * bypassing dispatch to the view.
     */
    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** The clear icon shows for focused text; a tap on it empties the field, elsewhere not. */
    @Test
    public void iconClearsFocusedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        DelEditText edit = new DelEditText(activity);
        root.addView(edit, new FrameLayout.LayoutParams(400, 80));
        activity.setContentView(root);
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 80);

        edit.setText("13800001111");
        assertNull(edit.getCompoundDrawables()[2]);      // no focus yet
        edit.requestFocus();
        // The text is set again after focusing; the icon is expected only after this second set,
        // not after the earlier unfocused one.
        edit.setText("13800001111");
        assertNotNull(edit.getCompoundDrawables()[2]);

        tap(edit, 100);                                   // in the text: kept
        assertEquals("13800001111", edit.getText().toString());
        // For a 400-wide field this x is 5 pixels left of where the right padding begins; the test
        // expects that spot to hit the icon.
        tap(edit, 395 - edit.getPaddingRight());          // on the icon: cleared
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
