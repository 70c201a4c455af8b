package com.example.ui.widget.adapterview;

import android.content.Context;
import android.view.View;

import com.example.ui.widget.networkview.EmptyNetWorkView;

/**
 * The empty page of the history lists (dubbings, test papers): icon, title and a button that
 * leads to doing one (set mIconResId, mTitle, mEmptyButton, mEmptyButtonClickListener).
 */
public class DubbingHistoryEmptyView extends EmptyNetWorkView {

    public DubbingHistoryEmptyView(Context context, View parentView) {
        super(context, parentView);
    }
}
