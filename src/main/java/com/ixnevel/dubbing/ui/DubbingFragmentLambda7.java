package com.ixnevel.dubbing.ui;

import android.view.View;

/**
 * Passes a view click on to a static DubbingFragment method, with the held fragment and the
 * clicked view.
 */
final class DubbingFragmentLambda7 implements View.OnClickListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda7(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onClick(View view) {
        DubbingFragment._lambda$initTitle$6(this.fragment, view);
    }
}
