/*
 * Keeps the open activities in the order they were added. exitAllActivity finishes them all,
 * starting with the newest.
 */
package com.ixnevel.corelib.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the module activities that are open, so that a logout can close them all.
 */
public class ActivityManager {

    private static ActivityManager sActivityManager;

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (sActivityManager == null) {
            sActivityManager = new ActivityManager();
        }
        return sActivityManager;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and an activity already kept are ignored, so each activity is in the list once and
        // is finished once.
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every activity still open, the newest first.
     */
    public void exitAllActivity() {
        List<Activity> activities;
        // The list is copied and emptied under the lock. removeActivity calls made while the
        // activities finish then cannot change the list being walked.
        synchronized (this) {
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
