package com.ixnevel.dubbing.ui;

import android.view.View;

/**
 * Sends a view click to a static DubbingFragment method, passing the held fragment together with
 * the clicked view.
 */
final class DubbingFragmentLambda8 implements View.OnClickListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda8(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onClick(View view) {
        DubbingFragment._lambda$buildHeaderDubbingView$7(this.fragment, view);
    }
}
