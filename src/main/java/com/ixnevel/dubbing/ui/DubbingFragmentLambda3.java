package com.ixnevel.dubbing.ui;

import android.view.View;

import com.example.ui.entity.PopupEntity;
import com.example.ui.widget.popupwindow.SelectPopupWindow;

/**
 * Passes a popup item selection on to a static DubbingFragment method, with the held fragment
 * first, then the clicked view, position, popup entity and index unchanged.
 */
final class DubbingFragmentLambda3 implements SelectPopupWindow.OnSelectItemClickListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda3(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onSelectClick(View view, int position, PopupEntity popupEntity, int index) {
        DubbingFragment._lambda$initTopSelectLayout$2(this.fragment, view, position, popupEntity, index);
    }
}
