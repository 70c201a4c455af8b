package com.selmelia.jalvilio.android.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：a click that comes within {@link #MIN_CLICK_DELAY_TIME} ms of the last
 * accepted click of the same listener is ignored.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    /** 两次点击之间的最小间隔（毫秒） */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 非重复点击时调用
     */
    public abstract void onNoDoubleClick(View v);

}
