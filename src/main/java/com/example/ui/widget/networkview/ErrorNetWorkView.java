/*
 * Builds the network-error state view the same way as the empty view, filling icon, texts and
 * button from public fields only when they are set.
 */
package com.example.ui.widget.networkview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.R;

public class ErrorNetWorkView extends BaseNetWorkView {
    public ErrorNetWorkView(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected View inflaterView(ViewGroup parentView) {
        // Inflated unattached; the base class clears the host and adds this view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_network_error, parentView, false);
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.sub_title);
        TextView errorButton = view.findViewById(R.id.error_button);

        // Zero means no custom icon is applied.
        if (mIconResId > 0) {
            icon.setImageResource(mIconResId);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mSubTitle)) {
            subTitle.setText(mSubTitle);
        }

        if (!TextUtils.isEmpty(mErrorButton)) {
            errorButton.setText(mErrorButton);
        }

        // The click handler goes on the error button; with no listener set, none is attached here.
        if (mEmptyButtonClickListener != null) {
            errorButton.setOnClickListener(mEmptyButtonClickListener);
        }

        return view;
    }

    /**
     * Read once per getView; zero and empty values leave the layout's defaults in place.
     */
    @DrawableRes
    public int mIconResId;
    public String mTitle;
    public String mSubTitle;
    public String mErrorButton;
    public View.OnClickListener mEmptyButtonClickListener;
}
