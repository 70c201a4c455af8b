/* Stand-in for the Getui push SDK (com.igexin.sdk): no push service here; the client id is made and kept on the device. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Getui push. There is no Getui server here, so no message ever arrives. initialize gives the device a client id
 * (made once, kept in the app's preferences), which getClientid answers from then on (null before); bindAlias
 * records the alias against it.
 */
public class PushManager {
    private static final String PREFS = "igexin_push";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /**
     * Names the app's service that would receive messages; none arrive here.
     */
    public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    /**
     * Binds an alias to this device's client id; false before initialize.
     */
    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
