/*
 * Builds two-state tab backgrounds. Each of the three methods returns a new StateListDrawable that
 * shows the normal drawable while the given state is off and the selected drawable while it is on.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
    public static Drawable getLeftTabDrawable(int focused, Drawable normal, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A negated state id matches when that state is absent. The two entries cover opposite
        // cases, so which drawable is shown depends only on whether the view has the given state.
        stateListDrawable.addState(new int[] { -focused }, normal);
        stateListDrawable.addState(new int[] { focused }, selected);
        return stateListDrawable;
    }

    /**
     * 获取右边顶端tab背景
     * */
    public static Drawable getRightTabDrawable(int focused, Drawable normal, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { -focused }, normal);
        stateListDrawable.addState(new int[] { focused }, selected);
        return stateListDrawable;
    }

    /**
     * 获取中间顶端tab背景
     * */
    public static Drawable getCenterTabDrawable(int focused, Drawable normal, Drawable selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { -focused }, normal);
        stateListDrawable.addState(new int[] { focused }, selected);
        return stateListDrawable;
    }
}
