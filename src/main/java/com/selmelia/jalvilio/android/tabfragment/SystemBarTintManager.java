/*
 * Colours an activity's status bar. It keeps an enabled flag and a colour, and apply writes the
 * colour to the window only while the flag is on, so a colour set earlier takes effect once
 * tinting is enabled. Enabling clears the translucent status flag and asks the window to draw
 * system bar backgrounds, which setStatusBarColor needs to have any effect. Disabling only clears
 * the flag; the colour already on the window stays.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity: once enabled, the bar takes the tint colour set.
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean statusBarTintEnabled;
    /**
     * Black until a colour or resource is set.
     */
    private int statusBarColor = Color.BLACK;

    public SystemBarTintManager(Activity activity) {
        this.window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        apply();
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    public void setStatusBarTintColor(int color) {
        statusBarColor = color;
        apply();
    }

    public void setStatusBarTintResource(int res) {
        // The resource is resolved to a colour and passed through setStatusBarTintColor, so it is
        // stored and applied the same way.
        setStatusBarTintColor(window.getContext().getResources().getColor(res));
    }

    private void apply() {
        if (statusBarTintEnabled) {
            window.setStatusBarColor(statusBarColor);
        }
    }
}
