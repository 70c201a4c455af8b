/*
 * Reads the JSON strings that PreferencesManager holds for the user settings and for the system
 * info list, and turns them into entity objects with Gson. updateBuildConfigs depends on
 * parseSystemInfoJson and copies the first system entry's app id and URLs into the BuildConfigs
 * singleton. parseSystemInfoJson first reads the stored string as a list of raw JsonObjects and
 * then maps each one to a SystemInfoEntity.
 */
package com.ixnevel.mhomework.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemUrlEntity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PreaseUtils {

    public static UserInfoSettingEntity parseUserInfoJson(Context context) {
        return new Gson().fromJson(PreferencesManager.getInstance(context).readUserInfoJson(),
                UserInfoSettingEntity.class);
    }

    public static void updateBuildConfigs(Context context) {
        ArrayList<SystemInfoEntity> systemInfoEntities = parseSystemInfoJson(context);
        // An empty stored list leaves BuildConfigs unchanged. When there are several entries, only
        // the first one is used.
        if (systemInfoEntities != null && systemInfoEntities.size() > 0) {
            SystemInfoEntity systemInfoEntity = systemInfoEntities.get(0);
            SystemUrlEntity systemUrlEntity = systemInfoEntity.url;
            BuildConfigs.getInstance().setAppId(systemInfoEntity.appId);
            // The H5 URL is the "m" value with "/#" appended to it.
            BuildConfigs.getInstance().setH5Url(systemUrlEntity.m + "/#");
            BuildConfigs.getInstance().setNativeUrl(systemUrlEntity.api);
            BuildConfigs.getInstance().setNativeUrl2(systemUrlEntity.api2);
        }
    }

    public static ArrayList<SystemInfoEntity> parseSystemInfoJson(Context context) {
        String json = PreferencesManager.getInstance(context).readSystemInfoArrayJson();
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        // Gson returns null for a null or empty string, which is why the result is checked before
        // the loop.
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);
        ArrayList<SystemInfoEntity> systemInfoEntities = new ArrayList<>();
        if (jsonObjects != null) {
            for (JsonObject jsonObject : jsonObjects) {
                // Each element is converted on its own, so the list keeps the stored order.
                systemInfoEntities.add(new Gson().fromJson(jsonObject, SystemInfoEntity.class));
            }
        }
        return systemInfoEntities;
    }
}
