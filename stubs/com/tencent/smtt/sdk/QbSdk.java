/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): no X5 core here, the web views use android.webkit. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the X5 environment. No X5 core is present: the callback is told on the main thread that the core step is
 * done and that the X5 view was not loaded, so the system web view is used (as X5 does when its core is missing).
 */
public class QbSdk {

    /**
     * Told when the X5 core and view have been set up.
     */
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
