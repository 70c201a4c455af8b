/*
 * Supplies, per context, the views a tab host assembles: the indicator and its frame, the tab row,
 * the contents frame and an optional divider between indicator and contents.
 */
package com.obnetec.bigappleui.view.tab.sw;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public interface ITabHost {

    /**
     * 获取左边的指示view
     */
    View getIndicator(Context context);

    FrameLayout getIndicatorLayout(Context context);

    LinearLayout getTabsLayout(Context context);

    FrameLayout getTabContentsLayout(Context context);

    /**
     * 获取指示和tab viewpage之间的layout
     * 若需要，需返回一个对象，反之返回null
     */
    View getDividerFromIndicatorToTabContents(Context context);
}
