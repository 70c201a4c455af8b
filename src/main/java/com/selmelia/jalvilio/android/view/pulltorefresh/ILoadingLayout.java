package com.selmelia.jalvilio.android.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and image setters for the header or footer shown while pulling to refresh.
 */
public interface ILoadingLayout
{

    /**
     * 设置最后一次更新的文本
     * 
     * @param label
     *            the label
     */
    void setLastUpdatedLabel(CharSequence label);

    /**
     * 设置Loading后显示的Drawable
     * 
     * @param imageDrawable
     *            the Drawable
     */
    void setLoadingDrawable(Drawable imageDrawable);

    /**
     * 设置提示Pull Label
     * 
     * @param pullLabel
     *            the Label
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * 设置Refreshing时的Label
     * 
     * @param refreshingLabel
     *            the Label
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置松开刷新的Label
     * 
     * @param releaseLabel
     *            the Label
     */
    void setReleaseLabel(CharSequence releaseLabel);
    
    /**
     * 设置字体样式
     * @param typeface
     *         the typeface for the label
     */
    void setTextTypeface(Typeface typeface);
}
