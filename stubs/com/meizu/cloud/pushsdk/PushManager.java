/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): no push service here; the push id is made and kept on the device. */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Meizu push. There is no Meizu server here, so no message ever arrives. register gives the device a push id
 * (made once, kept in the app's preferences), which getPushId answers from then on (null before);
 * subScribeAlias records the alias for that push id.
 */
public class PushManager {
    private static final String PREFS = "meizu_push";

    public static void register(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("pushid", null) == null) {
            prefs.edit().putString("pushid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("pushid", null);
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        if (pushId != null && pushId.equals(getPushId(context))) {
            prefs(context).edit().putString("alias", alias).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
