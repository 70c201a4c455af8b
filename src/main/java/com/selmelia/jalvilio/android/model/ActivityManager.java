package com.selmelia.jalvilio.android.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities in the order they were created, so that the app can close them
 * all at once or go back to an activity further down. Activities add themselves in onCreate and
 * remove themselves in onDestroy (BaseActivity2); all calls come from the main thread.
 */
public class ActivityManager {

    /** 打开中的activity，最后一个在最上层 */
    private static final List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    /**
     * 加入到activity管理器
     */
    public static void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 从activity管理器中移除
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有activity
     */
    public static void finishAllActivity() {
        List<Activity> copy = new ArrayList<Activity>(activities);
        activities.clear();
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 回到指定的activity：关闭它上面的所有activity。The topmost activity whose simple class name
     * is the one given is kept; when no such activity is open nothing is closed.
     *
     * @param activityName activity类的简单类名
     */
    public static void backToActivity(String activityName) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getSimpleName().equals(activityName)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (int i = activities.size() - 1; i > index; i--) {
            Activity activity = activities.remove(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
