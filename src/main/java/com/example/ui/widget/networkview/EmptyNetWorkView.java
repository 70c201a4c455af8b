/*
 * Builds the empty-data state view. It overrides the layout's icon, title, subtitle and button
 * text only for the public fields set before getView is called.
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

public class EmptyNetWorkView extends BaseNetWorkView {
    public EmptyNetWorkView(Context context, View parentView) {
        super(context, parentView);

    }

    @Override
    protected View inflaterView(ViewGroup parentView) {
        // attachToRoot is false: the parent only supplies layout params, because the base class
        // adds the result to the host itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_empty_data, parentView, false);
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.sub_title);
        TextView emptyButton = view.findViewById(R.id.empty_button);

        // Zero, the default, keeps the layout's own icon. Likewise null or empty strings keep the
        // layout's text, e.g. mTitle = "" leaves the title unchanged.
        if (mIconResId > 0) {
            icon.setImageResource(mIconResId);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mSubTitle)) {
            subTitle.setText(mSubTitle);
        }

        if (!TextUtils.isEmpty(mEmptyButton)) {
            emptyButton.setText(mEmptyButton);
        }

        if (mEmptyButtonClickListener != null) {
            emptyButton.setOnClickListener(mEmptyButtonClickListener);
        }

        return view;
    }

    /**
     * These fields are read only during inflation, so a change made after getView shows only after
     * another getView call.
     */
    @DrawableRes
    public int mIconResId;
    public String mTitle;
    public String mSubTitle;
    public String mEmptyButton;
    public View.OnClickListener mEmptyButtonClickListener;
}
