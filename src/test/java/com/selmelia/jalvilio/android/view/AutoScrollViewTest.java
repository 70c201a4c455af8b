/*
 * Checks tap handling on the learning header of an AutoScrollView: a tap dispatched to the avatar
 * view starts one activity, and a later down/up pair fed straight to the scroll view's
 * onTouchEvent starts none. Robolectric's shadow activity records started intents, and
 * getNextStartedActivity hands each out once, so the second assertion sees only activities started
 * after the first check.
 */
package com.selmelia.jalvilio.android.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewTest {

    /**
     * Builds a touch event at x 5 and the given y, with equal down and event times and no meta
     * state.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, y, 0);
    }

    /** A tap on the avatar opens the user page once; a later tap elsewhere in the view opens nothing. */
    @Test
    public void tapBesideTheAvatarAfterTappingItOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollView scroll = new AutoScrollView(activity);
        scroll.addView(new LinearLayout(activity));
        UserInfo user = new UserInfo();
        user.setName("李明");
        // The learning style with this user and the true flag builds the header that holds the
        // view with id learningUserAvatarView, which the taps below are dispatched to.
        scroll.setHeaderStyle(AutoScrollView.HEADER_STYLE_LEARNING, user, true);

        scroll.findViewById(R.id.learningUserAvatarView).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        scroll.findViewById(R.id.learningUserAvatarView).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10));
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Y 300 lies well below the avatar tap at y 10, and the events go to the scroll view's own
        // onTouchEvent instead of being dispatched to a child.
        scroll.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        scroll.onTouchEvent(event(MotionEvent.ACTION_UP, 300));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
