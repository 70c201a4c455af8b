/*
 * A single input row made of an optional icon, an EditText and an optional right-hand text button,
 * configured from XML attributes. The constructor reads the attributes and inflates the child
 * layout. onFinishInflate then looks up the children and applies the stored values. A click on the
 * right view is forwarded to the listener as a click on the whole row.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;

/**
 * 输入框
 */
public class VerificationEditView extends LinearLayout implements View.OnClickListener {

    private ImageView mIconView;
    private EditText mEditTextView;
    private TextView mRightView;

    private int mIconRes;
    private String mEditHint;
    private String mEditTitle;
    private String mRightText;
    private boolean mIsShowRight = false;

    /**
     * Both constructors take an AttributeSet, and the children are set up only in onFinishInflate.
     */
    public VerificationEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public VerificationEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VerificationEditView);
        mIconRes = a.getResourceId(R.styleable.VerificationEditView_verification_edit_icon, 0);
        mEditTitle = a.getString(R.styleable.VerificationEditView_verification_edit_text);
        mEditHint = a.getString(R.styleable.VerificationEditView_verification_edit_hint);
        mRightText = a.getString(R.styleable.VerificationEditView_verification_edit_right_text);
        mIsShowRight = a.getBoolean(R.styleable.VerificationEditView_verification_edit_is_show_right,false);

        LayoutInflater.from(context).inflate(R.layout.view_verification_edit, this);

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = (ImageView) findViewById(R.id.icon);
        mEditTextView = (EditText) findViewById(R.id.edit_text);
        mRightView = (TextView) findViewById(R.id.right_btn);

        // A resource id of 0, the default when the attribute is absent, hides the icon.
        if (mIconRes > 0) {
            mIconView.setVisibility(VISIBLE);
            mIconView.setImageResource(mIconRes);
        } else {
            mIconView.setVisibility(GONE);
        }
        // The text attribute becomes the field's initial content, not a label.
        mEditTextView.setText(mEditTitle);
        mEditTextView.setHint(mEditHint);

        if (mIsShowRight) {
            mRightView.setVisibility(VISIBLE);
            // The right text is applied only when the right view is shown.
            mRightView.setText(mRightText);
        } else {
            mRightView.setVisibility(GONE);
        }
    }

    /**
     * Needs onFinishInflate to have run, since mRightView is assigned there.
     */
    public void setRightViewText(String text) {
        mRightView.setText(text);
    }

    /**
     * Returns the right view itself, so callers can change more than its text.
     */
    public TextView getRightViewText() {
        return mRightView;
    }

    public EditText getEditTextView() {
        return mEditTextView;
    }

    private OnBaseClickListener mOnClickListener;

    public interface OnBaseClickListener{

        void onClick(View view);
    }

    public void setBaseOnClickListener(OnBaseClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
        // The click handler is attached only here, so the right view has no click handling until a
        // listener is set.
        mRightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Passes this row, not the tapped right view, to the listener.
            mOnClickListener.onClick(this);
        }
    }
}
