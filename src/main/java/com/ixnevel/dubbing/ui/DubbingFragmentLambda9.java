package com.ixnevel.dubbing.ui;

import android.view.View;

import com.galnerex.library.adapter.base.BaseQuickAdapter;

/**
 * Passes a header recycler view item click on to a static DubbingFragment method, with the held
 * fragment, the clicked view and the item position.
 */
final class DubbingFragmentLambda9 implements BaseQuickAdapter.OnRecyclerViewItemClickListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda9(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onItemClick(View view, int position) {
        DubbingFragment._lambda$buildHeaderDubbingView$8(this.fragment, view, position);
    }
}
