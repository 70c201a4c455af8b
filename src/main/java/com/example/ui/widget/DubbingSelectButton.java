/*
 * A horizontal button made of a title and a cover image from view_dubbing_select, with selected
 * and unselected backgrounds that callers switch explicitly. The view keeps no selected state
 * itself. Clicks are forwarded to an OnDubbingSelectListener once one is set.
 */
package com.example.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.utils.DisplayUtil;

public class DubbingSelectButton extends LinearLayout implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mCover;
    public OnDubbingSelectListener mOnDubbingSelectListener;

    public DubbingSelectButton(Context context) {
        super(context);
        init(context);
    }

    public DubbingSelectButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DubbingSelectButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 6 converted through DisplayUtil.dip2px is used as equal padding on all four sides.
        int padding = DisplayUtil.dip2px(context, 6);
        setPadding(padding, padding, padding, padding);

        LayoutInflater.
                from(context).
                inflate(R.layout.view_dubbing_select, this);
        mTitle = ((TextView) findViewById(R.id.title));
        mCover = ((ImageView) findViewById(R.id.cover));
        // Every constructor ends here, so a new button always starts with the normal background.
        uncheckedView();
    }

    public void setText(String text) {
        mTitle.setText(text);
    }

    public void selectedView() {
        setBackgroundResource(R.drawable.btn_study_section);

    }

    public void uncheckedView() {
        setBackgroundResource(R.drawable.btn_study_section_normal);
    }

    public void setOnDubbingSelectListener(OnDubbingSelectListener l) {
        this.mOnDubbingSelectListener = l;
        // The click listener is attached only for a non-null listener. Setting null later leaves
        // this view registered, and onClick's null check then ignores the tap.
        if (mOnDubbingSelectListener != null) {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view, which is this button, so one listener can serve several
        // buttons.
        if (mOnDubbingSelectListener != null) mOnDubbingSelectListener.onDubbingSelectClick(v);
    }

    public interface OnDubbingSelectListener {
        void onDubbingSelectClick(View v);
    }
}
