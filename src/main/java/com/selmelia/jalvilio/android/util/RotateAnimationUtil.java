/*
 * Builds a spinner animation that turns a view about its own center, one turn per second, without
 * end.
 */
package com.selmelia.jalvilio.android.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 加载图标的旋转动画。
 */
public class RotateAnimationUtil {

    /** 转一圈的时长（毫秒） */
    public static final long DURATION = 1000L;

    /**
     * 绕自身中心匀速旋转、无限重复的动画
     */
    public RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
        // The pivot is at 0.5 of the view's own width and height, which is its center.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        animation.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed constant, so the repeats join without slowing at each
        // turn.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
