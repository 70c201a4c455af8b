package com.example.ui.widget.adapterview;

import android.content.Context;
import android.view.View;

import com.example.ui.widget.networkview.EmptyNetWorkView;

/**
 * The empty-list page with the texts and icon of its layout.
 */
public class BaseEmptyView extends EmptyNetWorkView {

    public BaseEmptyView(Context context, View parentView) {
        super(context, parentView);
    }
}
