/*
 * Supplies a fallback tip and an info page link for share types this client cannot show, read
 * lazily from two preference entries into static fields. Each getter calls init when its field is
 * still unset.
 */
package com.selmelia.jalvilio.android.model;

import android.annotation.SuppressLint;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UnknowShareTypeModel{

    public static final String DEFAULT_TIP = "您的版本过低，部分内容未能显示，请升级到最新版本。";

    private static Map<Integer, String> tipMap;
    private static String url;

    /**
     * Falls back to DEFAULT_TIP when no map could be loaded or the type has no entry; without a
     * stored tip string the map stays null, so every call runs init again.
     */
    public static String getUnknowTypeTip(int unknowType){
        String ret = null;
        if(tipMap == null){
            init();
        }
        if(tipMap == null){
            ret = DEFAULT_TIP;
        } else{
            ret = tipMap.get(unknowType);
            if(ret == null){
                ret = DEFAULT_TIP;
            }
        }
        return ret;
    }

    public static String getUnknowTypeUrl(int unknowType){
        if(Validators.isEmpty(url)){
            init();
        }
        // Appends the type as an .html page, adding "/" only when needed: base "x/" or "x" with
        // type 7 both give "x/7.html"; an empty base gives null.
        return Validators.isEmpty(url) ? null : (url.endsWith("/") ? (url + unknowType + ".html") : (url + "/" + unknowType + ".html"));
    }

    @SuppressLint("UseSparseArrays")
    public static void init(){
        url = PreferenceModel.instance(AppApplication.getApplication()).getString("unknow.share.type.url", null);
        String tipStr = PreferenceModel.instance(AppApplication.getApplication()).getString("unknow.share.type.tip", null);
        if(!Validators.isEmpty(tipStr)){
            try{
                // The map is created before parsing, so a non-numeric key or an empty object
                // (names() returns null) ends in the catch with only the entries added so far.
                tipMap = new HashMap<Integer, String>();
                JSONObject obj = new JSONObject(tipStr);
                JSONArray nameArray = obj.names();
                int n = nameArray.length();
                for(int i = 0; i < n; i++){
                    int type = nameArray.getInt(i);
                    tipMap.put(type, JsonUtils.getString(obj, String.valueOf(type)));
                }
            } catch(Exception e){
                LogUtils.error("error.out", e.getMessage(), e);
            }
        }
    }

}
