package com.ixnevel.corelib.callback;

import android.view.View;

/**
 * A screen that handles the buttons of the adapters' empty and error views.
 */
public interface ExceptionViewCallBack {

    /**
     * @param view       the button tapped
     * @param whichClick which view asked: 1 the network-error retry, 2 the empty view's button
     */
    void exceptionViewCallBack(View view, int whichClick);
}
