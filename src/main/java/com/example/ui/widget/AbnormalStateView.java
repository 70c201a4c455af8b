/*
 * A frame that switches between a wrapped content view, a loading indicator and an error view,
 * fading between them with alpha animations. onFinishInflate takes the first XML child as content
 * and appends the view_abnormal layout. It must run before setErrorOnClickListener or setState,
 * which use the views it looks up. Until setState is called, only the loading indicator is
 * visible.
 */
package com.example.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.example.ui.R;

public class AbnormalStateView extends FrameLayout {
    public static final int STATE_DONE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;
    private Context mContext;
    private View mContentView;
    private View mProgressView;
    private View mErrorTextView;
    private View mAbnormalView;

    public AbnormalStateView(Context context) {
        super(context);
        mContext = context;
    }

    public AbnormalStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AbnormalStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is read before view_abnormal is added, so the content must be declared as the
        // first child in XML; with no child it is null and the setVisibility call below throws.
        mContentView = this.getChildAt(0);
        // With a non-null root and the default attach, inflate adds the layout to this frame and
        // returns the frame itself, not the inflated layout.
        mAbnormalView = LayoutInflater.from(mContext).inflate(R.layout.view_abnormal, this);

        mErrorTextView = findViewById(R.id.load_error);
        mProgressView = findViewById(R.id.progress);

        mContentView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void setErrorOnClickListener(OnClickListener listener) {
        mErrorTextView.setOnClickListener(listener);
    }

    public void setState(int state) {
        // Each state shows one view and hides the other two, fading in the shown one and fading
        // out the hidden ones; an unknown value changes nothing.
        switch (state) {
            case STATE_DONE:
                mContentView.setVisibility(View.VISIBLE);
                mErrorTextView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);

                mContentView.startAnimation(getAplha0To1());
                mErrorTextView.startAnimation(getAplha1To0());
                mProgressView.startAnimation(getAplha1To0());
                break;
            case STATE_LOADING:
                mContentView.setVisibility(View.GONE);
                mErrorTextView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);

                mContentView.startAnimation(getAplha1To0());
                mErrorTextView.startAnimation(getAplha1To0());
                mProgressView.startAnimation(getAplha0To1());
                break;
            case STATE_ERROR:
                mContentView.setVisibility(View.GONE);
                mErrorTextView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);

                mContentView.startAnimation(getAplha1To0());
                mErrorTextView.startAnimation(getAplha0To1());
                mProgressView.startAnimation(getAplha1To0());
                break;
            default:
                break;
        }
    }

    public Animation getAplha1To0() {
        // Loads a new Animation object on each call, so the three views never share one instance.
        return AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_hide);
    }

    public Animation getAplha0To1() {
        return AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha_show);

    }
}
