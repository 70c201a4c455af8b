/*
 * Reads JSON cached by PreferencesManager back into entities and copies server configuration into
 * BuildConfigs. updateBuildConfigs depends on parseSystemInfoJson, which reads the array JSON a
 * caller must have written first; only the first system-info entry is applied.
 */
package com.ixnevel.practice.utils;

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

    public static UserInfoSettingEntity parseUserInfoJson(Context context){
        return new Gson().fromJson(PreferencesManager.getInstance(context).readUserInfoJson(), UserInfoSettingEntity.class);
    }

    /**
     * An empty list leaves BuildConfigs unchanged. Otherwise the H5 URL becomes the entry's m
     * field with "/#" appended, and the api and api2 fields become the two native URLs.
     */
    public static void updateBuildConfigs(Context context){

        ArrayList<SystemInfoEntity> systemInfos = parseSystemInfoJson(context);
        if (systemInfos!=null && systemInfos.size() > 0) {

            SystemInfoEntity entity = systemInfos.get(0);
            SystemUrlEntity urlEntity = entity.url;

            BuildConfigs.getInstance().setAppId(entity.appId);
            BuildConfigs.getInstance().setH5Url(urlEntity.m + "/#");
            BuildConfigs.getInstance().setNativeUrl(urlEntity.api);
            BuildConfigs.getInstance().setNativeUrl2(urlEntity.api2);
        }
    }

    public static ArrayList<SystemInfoEntity> parseSystemInfoJson(Context context){

        String systemInfoJson = PreferencesManager.getInstance(context).readSystemInfoArrayJson();

        // Parses the stored text into generic JsonObject elements first, then maps each one to
        // SystemInfoEntity with its own Gson call.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(systemInfoJson, type);
        ArrayList<SystemInfoEntity> systems = new ArrayList<>();
        // When Gson yields null, the method returns an empty list, never null, so the caller's
        // null check does not trigger.
        if (jsonObjects!=null) {
            for (JsonObject jsonObject:jsonObjects) {
                systems.add(new Gson().fromJson(jsonObject, SystemInfoEntity.class));
            }
        }
        return systems;
    }
}
