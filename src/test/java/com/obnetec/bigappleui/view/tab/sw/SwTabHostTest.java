/*
 * Drives an SwTabHost the way a screen would. Two tab views are paired with content views, a
 * position listener and a DefaultTabHost are attached, and setup and initPosition(0) run before
 * the host goes into the activity. Clicks on the tab views then move the current position and the
 * selected state, and a disabled host ignores them.
 */
package com.obnetec.bigappleui.view.tab.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwTabHostTest {

    /** As on the sign-list screen: two tabs, the first shown at start, a tap switches. */
    @Test
    public void tabTapSwitchesPageAndTellsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwTabHost host = new SwTabHost(activity);
        TextView tab1 = new TextView(activity);
        TextView tab2 = new TextView(activity);
        host.addTabAndContent(tab1, new TextView(activity));
        host.addTabAndContent(tab2, new TextView(activity));
        List<Integer> positions = new ArrayList<>();
        host.setOnPositionChangeListener(positions::add);
        host.setTabHost(new DefaultTabHost());
        host.setup();
        host.initPosition(0);
        activity.setContentView(host);

        tab2.performClick();
        assertEquals(1, host.getCurrentPosition());
        assertTrue(tab2.isSelected());
        assertFalse(tab1.isSelected());

        host.setEnabled(false);   // while loading, taps are ignored
        tab1.performClick();
        assertEquals(1, host.getCurrentPosition());
        // The listener saw 0 from initPosition and 1 from the tap on tab2; the tap made while
        // disabled added nothing.
        assertEquals(List.of(0, 1), positions);
    }
}
