package com.selmelia.jalvilio.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Per-user cache of the learning circle's unsent comment drafts, keyed by the comment being
 * answered; backed by its own SharedPreferences file, apart from the user's NoticeDB.
 */
public class LearningCircleCacheDB {
    private static final String PREFIX = "learning_circle_cache_";

    private final SharedPreferences preferences;

    public LearningCircleCacheDB(Context context, String userId) {
        preferences = context.getSharedPreferences(PREFIX + userId, Context.MODE_PRIVATE);
    }

    /**
     * remove key
     */
    public void removeKey(String key) {
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setStringValue(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when nothing is cached under the key.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

}
