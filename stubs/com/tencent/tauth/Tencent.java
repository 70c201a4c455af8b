/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): there is no QQ app here, so nothing is shared. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Entry to QQ sharing. QQ is not installed on this host: a share is not made and the listener, if any, is told
 * so with an error.
 */
public class Tencent {
    private static final String TAG = "Tencent";
    /** The SDK's error code for a missing QQ app. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQzone", params, listener);
    }

    /**
     * Hands an activity result from QQ to the listener of the request; there are none here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void notInstalled(String what, Bundle params, IUiListener listener) {
        Log.w(TAG, "QQ is not installed: " + what + " for app " + appId + " not done");
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", what));
        }
    }
}
