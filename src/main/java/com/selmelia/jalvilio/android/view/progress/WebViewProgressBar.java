/*
 * Draws a loading bar by filling this frame with a coloured child view and shrinking it with right
 * padding. onSizeChanged records the frame's width, and updateProgress turns a percentage into
 * padding against that width, so the visible length of the bar follows the percentage.
 */
package com.selmelia.jalvilio.android.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.selmelia.jalvilio.android.R;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 网页加载进度条
 */
public class WebViewProgressBar extends FrameLayout
{

    /**
     * 当前宽度，自定义控件
     */
    private int width;
    
    /**
     * 进度视图
     */
    private View progress;

    public WebViewProgressBar(Context context)
    {
        super(context);

        initView();
    }

    public WebViewProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
    }

    private void initView()
    {
        // 进度视图
        progress = new View(getContext());
        // The child matches the parent, so its width is whatever the frame's right padding leaves
        // over.
        LayoutParams progressLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(progressLp);
        progress.setBackgroundColor(SkinResourcesUtils.getColor(R.color.color_quick_bottom_text_sel));
        // The bar stays hidden until the first updateProgress call, and nothing here hides it
        // again.
        progress.setVisibility(View.INVISIBLE);
        addView(progress);
    }

    /**
     * 更新进度条
     * @param percent
     *            0~100
     */
    public void updateProgress(int percent)
    {
        if (progress.getVisibility() != View.VISIBLE)
        {
            progress.setVisibility(View.VISIBLE);
        }
        // 限制最小值等于1，参与计算
        // 大于100，按100计算
        percent = Math.min(100, Math.max(1, percent));
        // For example, width 800 and percent 25 give padding 800*75/100 = 600, leaving a 200-pixel
        // bar; percent 0 is raised to 1, so at least a sliver shows.
        int padding = width * (100 - percent) / 100;
        setPadding(0, 0, padding, 0);
    }
}
