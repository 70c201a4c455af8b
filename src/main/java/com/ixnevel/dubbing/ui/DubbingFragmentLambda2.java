/*
 * Passes the select popup window's dismiss callback on to a static DubbingFragment method, handing
 * it the fragment that was given when this object was created.
 */
package com.ixnevel.dubbing.ui;

import com.example.ui.widget.popupwindow.SelectPopupWindow;

final class DubbingFragmentLambda2 implements SelectPopupWindow.OnDismissPopupWindowListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda2(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onDismissPopupWindowClick() {
        DubbingFragment._lambda$initTopSelectLayout$1(this.fragment);
    }
}
