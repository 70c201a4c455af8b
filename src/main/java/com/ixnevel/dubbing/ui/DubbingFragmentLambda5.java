package com.ixnevel.dubbing.ui;

import android.view.View;

import com.example.ui.widget.DubbingSelectButton;

/**
 * Sends clicks from a dubbing select button to a static DubbingFragment method, passing the held
 * fragment and the clicked view.
 */
final class DubbingFragmentLambda5 implements DubbingSelectButton.OnDubbingSelectListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda5(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onDubbingSelectClick(View view) {
        DubbingFragment._lambda$initTopSelectLayout$4(this.fragment, view);
    }
}
