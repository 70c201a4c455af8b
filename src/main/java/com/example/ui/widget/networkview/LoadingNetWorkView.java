/*
 * Loading state view: inflates the fixed loading layout with no customization, leaving the base
 * class to place it in the host.
 */
package com.example.ui.widget.networkview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.R;

public class LoadingNetWorkView extends BaseNetWorkView {
    public LoadingNetWorkView(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected View inflaterView(ViewGroup parentView) {
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_loading,parentView,false);
    }
}
