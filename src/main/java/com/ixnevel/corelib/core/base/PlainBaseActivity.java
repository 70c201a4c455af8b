package com.ixnevel.corelib.core.base;

import android.view.View;

/**
 * A {@link BaseActivity} without the status bar colour and without a skinned view, as the dubbing
 * and mock-exam screens are.
 */
public abstract class PlainBaseActivity extends BaseActivity {

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
