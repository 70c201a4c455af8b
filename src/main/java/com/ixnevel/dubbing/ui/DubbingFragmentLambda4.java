package com.ixnevel.dubbing.ui;

import android.view.View;

import com.example.ui.widget.DubbingSelectButton;

/**
 * Passes a dubbing select button click on to a static DubbingFragment method, with the held
 * fragment and the clicked view.
 */
final class DubbingFragmentLambda4 implements DubbingSelectButton.OnDubbingSelectListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda4(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onDubbingSelectClick(View view) {
        DubbingFragment._lambda$initTopSelectLayout$3(this.fragment, view);
    }
}
