package com.ixnevel.dubbing.callback;

import android.animation.Animator;

/**
 * Animator listener whose steps all do nothing, so a caller overrides only the ones it needs.
 */
public class IAnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
