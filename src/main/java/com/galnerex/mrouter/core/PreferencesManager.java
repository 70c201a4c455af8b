package com.galnerex.mrouter.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The modules' own preferences: the signed-in user's profile and the base info list the server
 * returned, both kept as JSON text.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "mrouter_configs";
    private static final String KEY_USER_INFO = "user_info_json";
    private static final String KEY_SYSTEM_INFO_ARRAY = "system_info_array_json";

    private static PreferencesManager sPreferencesManager;

    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call fixes the application context; later calls may pass any context of the app.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (sPreferencesManager == null) {
            sPreferencesManager = new PreferencesManager(context.getApplicationContext());
        }
        return sPreferencesManager;
    }

    /**
     * @return the stored user JSON, or "" when none was stored
     */
    public String readUserInfoJson() {
        return mPreferences.getString(KEY_USER_INFO, "");
    }

    public void writeUserInfoJson(String json) {
        mPreferences.edit().putString(KEY_USER_INFO, json).apply();
    }

    /**
     * @return the stored base info array JSON, or "" when none was stored
     */
    public String readSystemInfoArrayJson() {
        return mPreferences.getString(KEY_SYSTEM_INFO_ARRAY, "");
    }

    public void writeSystemInfoArrayJson(String json) {
        mPreferences.edit().putString(KEY_SYSTEM_INFO_ARRAY, json).apply();
    }
}
