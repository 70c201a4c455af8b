/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.*): no push service here; the reg id is made and kept on the device. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Xiaomi push. There is no MiPush server here, so no message ever arrives. registerPush gives the device a
 * registration id (made once, kept in the app's preferences), which getRegId answers from then on (null before);
 * setAlias/unsetAlias record the alias.
 */
public class MiPushClient {
    private static final String PREFS = "mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("regid", null) == null) {
            prefs.edit().putString("regid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + getRegId(context));
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regid", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        Logger.log("setAlias " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        SharedPreferences prefs = prefs(context);
        if (alias != null && alias.equals(prefs.getString("alias", null))) {
            prefs.edit().remove("alias").apply();
        }
        Logger.log("unsetAlias " + alias);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
