/*
 * Keeps the user's current city name and city id in one shared-preferences group, behind a lazily
 * created singleton. The underlying SharedPreferencesManager is built once from the application
 * context, and every read and write goes through it.
 */
package com.ixnevel.mockexam.core;

import android.content.Context;

import com.ixnevel.corelib.core.SharedPreferencesManager;

public class MoldTestSPUtilsManager {

    private static MoldTestSPUtilsManager sMoldTestSPUtilsManager;
    private static SharedPreferencesManager sSharedPreferencesManager;
    private final static String TAG = "SharedPreferencesUtilsManager";
    private static final String SHARE_PRE_NAME = "mold_test_module";
    private static final String SHAREPRE_PASSWORD = "mold_test";

    private MoldTestSPUtilsManager(Context context) {
        if (null == sSharedPreferencesManager) {
            // Only the first Context passed in is used, and it is converted to the application
            // context so no Activity is held statically.
            sSharedPreferencesManager = SharedPreferencesManager.getInstance
                    (context.getApplicationContext(), SHAREPRE_PASSWORD);
        }
    }

    public static MoldTestSPUtilsManager getInstance(Context context) {
        if (null == sMoldTestSPUtilsManager) {
            sMoldTestSPUtilsManager = new MoldTestSPUtilsManager(context);
        }
        return sMoldTestSPUtilsManager;
    }

    /**
     * 读取当前的城市
     */
    public String readCurrentCityName() {
        // Returns the fixed default string when no city name has been written yet; the cast
        // assumes the stored value is a String.
        return (String) sSharedPreferencesManager.getParam(SHARE_PRE_NAME, "current_city", "全部");
    }

    /**
     * 写入当前城市
     */
    public void writeCurrentCityName(String cityName) {
        sSharedPreferencesManager.setParam(SHARE_PRE_NAME, "current_city", cityName);
    }

    /**
     * 读取当前的城市ID
     */
    public String readCurrentCityId() {
        // Returns an empty string when no id has been stored.
        return (String) sSharedPreferencesManager.getParam(SHARE_PRE_NAME, "current_city_id", "");
    }

    /**
     * 写入当前城市ID
     */
    public void writeCurrentCityId(String cityId) {
        sSharedPreferencesManager.setParam(SHARE_PRE_NAME, "current_city_id", cityId);
    }
}
