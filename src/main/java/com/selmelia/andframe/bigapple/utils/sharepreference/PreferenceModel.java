package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Map;

/**
 * The application's properties, kept in one {@link SharedPreferences} file. Typed access through
 * {@link #saveSystemProperties(String, Object, Types)} / {@link #getSystemProperties(String, Object, Types)},
 * and plain getters and setters on the same store.
 */
public class PreferenceModel {

    /** Name of the preferences file. */
    public static final String PREFERENCE_NAME = "system_properties";

    private static PreferenceModel instance;

    private final Context context;

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The model of the application the context belongs to; made once per application.
     */
    public static synchronized PreferenceModel instance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PreferenceModel(app);
        }
        return instance;
    }

    /**
     * Stores a value as the given type (a String, an Integer or a Boolean). A null value removes
     * the key.
     */
    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            switch (type) {
                case INTEGER:
                    editor.putInt(key, ((Number) value).intValue());
                    break;
                case BOOLEAN:
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case STRING:
                default:
                    editor.putString(key, String.valueOf(value));
                    break;
            }
        }
        editor.commit();
    }

    /**
     * Reads a value of the given type: a String, an Integer or a Boolean, or the default when the
     * key is absent.
     */
    public Object getSystemProperties(String key, Object defaultValue, Types type) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        switch (type) {
            case INTEGER:
                return preferences.getInt(key, 0);
            case BOOLEAN:
                return preferences.getBoolean(key, false);
            case STRING:
            default:
                return preferences.getString(key, null);
        }
    }

    /**
     * Removes the key.
     */
    public void removeSystemProperties(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * All stored keys with their values.
     */
    public Map<String, ?> getAllSystemProperties() {
        return preferences.getAll();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
