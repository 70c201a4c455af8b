package com.galnerex.mrouter.callback;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

/**
 * Adapter of ARouter's navigation callback: every step does nothing, so a caller overrides only the
 * steps it cares about (mostly {@link #onLost(Postcard)}, called when no route table names the path).
 */
public class RouterNavCallback implements NavigationCallback {

    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
    }

    @Override
    public void onArrival(Postcard postcard) {
    }

    @Override
    public void onInterrupt(Postcard postcard) {
    }
}
