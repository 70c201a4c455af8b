/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): there is no WeChat app here, so nothing is shared or paid. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes the API object. WeChat is not installed on this host: the API says so (not installed, support level 0),
 * registering fails and every request is refused (sendReq answers false), as the SDK does without the app. So a
 * share does not happen and a payment is never made.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w(TAG, "WeChat is not installed: request " + (req == null ? null : req.getClass().getSimpleName()) + " not sent");
                return false;
            }
        };
    }
}
