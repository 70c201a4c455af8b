package com.selmelia.jalvilio.android.util.originalcopy;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 以 Fragment 为内容的 TabHost（布局中使用），行为同支持库的
 * {@link android.support.v4.app.FragmentTabHost}：setup(context, fragmentManager, containerId) 后 addTab(spec, 类, 参数)。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
