package com.ixnevel.dubbing.ui;

import android.view.View;

import com.galnerex.library.adapter.base.BaseQuickAdapter;

/**
 * Passes a recycler view item click on to a static DubbingFragment method, with the held fragment,
 * the clicked view and the item position.
 */
final class DubbingFragmentLambda6 implements BaseQuickAdapter.OnRecyclerViewItemClickListener {
    private final DubbingFragment fragment;

    DubbingFragmentLambda6(DubbingFragment dubbingFragment) {
        this.fragment = dubbingFragment;
    }

    @Override 
    public void onItemClick(View view, int position) {
        DubbingFragment._lambda$initRecyclerView$5(this.fragment, view, position);
    }
}
