package com.example.ui.widget.adapterview;

import android.content.Context;
import android.view.View;

import com.example.ui.widget.networkview.ErrorNetWorkView;

/**
 * The load-failed page with the texts and icon of its layout; its button takes
 * mEmptyButtonClickListener (retry).
 */
public class BaseNetworkErrorView extends ErrorNetWorkView {

    public BaseNetworkErrorView(Context context, View parentView) {
        super(context, parentView);
    }
}
