/*
 * Builds, in code, the strip a pull-to-refresh view shows while pulled: an optional icon or a
 * small spinner beside a main label and an optional sub-label. The owner moves it between states
 * with pullToRefresh, releaseToRefresh, refreshing and reset. Each of these swaps the main label,
 * and refreshing and reset also set the spinner's and icon's visibility. The label texts depend on
 * whether the strip is a header or a footer, and the setters can replace them.
 */
package com.selmelia.jalvilio.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The strip above (or below) a pull-to-refresh list that says what letting go will do: pull,
 * release, or refreshing (with a spinner).
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * This is the main label. The state methods write the current state's text here.
     */
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;

    /**
     * These are the three state texts. Changing one takes effect at the next state call, not on
     * the text already shown.
     */
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);
        // The padding is 12 density-independent pixels converted to pixels for this screen, for
        // example 24 at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        inner.setPadding(pad, pad, pad, pad);

        mHeaderImage = new ImageView(context);
        mHeaderImage.setVisibility(GONE);
        inner.addView(mHeaderImage);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        inner.addView(mHeaderProgress);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.parseColor("#666666"));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mHeaderText);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextColor(Color.parseColor("#999999"));
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubHeaderText.setVisibility(GONE);
        texts.addView(mSubHeaderText);
        inner.addView(texts);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A header gets the refresh texts. Otherwise the strip gets the load-more texts for the
        // bottom.
        if (header) {
            mPullLabel = "下拉刷新";
            mReleaseLabel = "松开立即刷新";
            mRefreshingLabel = "正在刷新...";
        } else {
            mPullLabel = "上拉加载更多";
            mReleaseLabel = "松开加载更多";
            mRefreshingLabel = "正在加载...";
        }
        // The strip starts in the pull state with the spinner hidden.
        reset();
    }

    /** Height the strip needs to be shown whole. */
    public int getContentSize() {
        // Measuring with UNSPECIFIED on both axes gives the natural height, whatever the parent
        // allows. It also overwrites the measured size until the next layout pass.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    CharSequence getLabel() {
        return mHeaderText.getText();
    }

    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderImage.setVisibility(GONE);
    }

    public void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderProgress.setVisibility(GONE);
        // The icon reappears only if a drawable has been set, since refreshing hid it in favour of
        // the spinner.
        mHeaderImage.setVisibility(mHeaderImage.getDrawable() == null ? GONE : VISIBLE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        // A null or empty label hides the sub-label line so that it takes no space.
        mSubHeaderText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
        mHeaderImage.setVisibility(imageDrawable == null ? GONE : VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface typeface) {
        // Only the main label changes typeface. The sub-label keeps its own.
        mHeaderText.setTypeface(typeface);
    }
}
