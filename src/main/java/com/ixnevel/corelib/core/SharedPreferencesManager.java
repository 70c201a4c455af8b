/*
 * Keeps one instance for one store name and maps each file name in that store to a private
 * preference file called store_file. setParam picks the typed put from the class of the value, and
 * getParam picks the typed get from the class of the default. Any other class is handled as a
 * string.
 */
package com.ixnevel.corelib.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to named preference files. The value's type is taken from the default (or from the
 * value written): String, Integer, Boolean, Float or Long.
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager sSharedPreferencesManager;

    private final Context mContext;
    private final String mPassword;

    private SharedPreferencesManager(Context context, String password) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPassword = password;
    }

    /**
     * @param password names the store the caller owns; the preference files are kept per file
     *                 name given to {@link #getParam}/{@link #setParam} within it
     */
    public static synchronized SharedPreferencesManager getInstance(Context context, String password) {
        // Asking with another store name replaces the kept instance. The context stays the one
        // passed by the call that built the instance.
        if (sSharedPreferencesManager == null || !sSharedPreferencesManager.mPassword.equals(password)) {
            sSharedPreferencesManager = new SharedPreferencesManager(context, password);
        }
        return sSharedPreferencesManager;
    }

    private SharedPreferences preferences(String fileName) {
        // For example, store "u1" and file "learn" give the preference file "u1_learn".
        return mContext.getSharedPreferences(mPassword + "_" + fileName, Context.MODE_PRIVATE);
    }

    public void setParam(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = preferences(fileName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other value is stored as its toString text. A null is put as a null string,
            // which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public Object getParam(String fileName, String key, Object defaultValue) {
        SharedPreferences sp = preferences(fileName);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A default of an unlisted type, such as the Double 3.5, reads a string with the default
        // "3.5". Reading a key with a default of a type other than the one it was written with
        // makes SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
