/*
 * Registers activities with the static ActivityManager in the order they are opened and checks
 * their isFinishing flags after backToActivity and finishAllActivity calls. tearDown calls
 * finishAllActivity after every test, so activities registered in one test are not left in the
 * manager for the next.
 */
package com.selmelia.jalvilio.android.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * backToActivity closes only the activities above the named one; finishAllActivity closes the
 * rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    /**
     * Empty subclasses whose simple names are the keys that backToActivity matches on.
     */
    public static class HomeActivity extends Activity {
    }

    public static class ListActivity extends Activity {
    }

    public static class AlbumActivity extends Activity {
    }

    @After
    public void tearDown() {
        ActivityManager.finishAllActivity();
    }

    /**
     * The activity is only created, not started or resumed. The order of the open calls gives the
     * stack order.
     */
    private static Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).create().get();
        ActivityManager.addActivity(activity);
        return activity;
    }

    @Test
    public void backToActivityClosesOnlyTheActivitiesAboveIt() {
        Activity home = open(HomeActivity.class);
        Activity list = open(ListActivity.class);
        Activity album = open(AlbumActivity.class);

        // A name that matches no registered activity leaves the top one open.
        ActivityManager.backToActivity("NotOpenActivity");
        assertFalse(album.isFinishing());

        // Only the activity above ListActivity is finished; the named one and those below it stay
        // open.
        ActivityManager.backToActivity(ListActivity.class.getSimpleName());
        assertTrue(album.isFinishing());
        assertFalse(list.isFinishing());
        assertFalse(home.isFinishing());

        ActivityManager.finishAllActivity();
        assertTrue(list.isFinishing());
        assertTrue(home.isFinishing());
    }
}
