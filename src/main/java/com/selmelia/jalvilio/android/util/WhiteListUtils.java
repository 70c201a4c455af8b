/*
 * Keeps an in-memory set of allowed host names and tests URLs against it. downloadListData sends a
 * BaseHttpTask request asking the config service for the "white_list" code. The data callback
 * splits the returned "configValue" on '|' into a set and stores it in CacheUtils under
 * "cache.white.list". The success callback then runs reloadList, which copies the cached set into
 * the static field that checkInList reads. Until a reload finds a cached set, the field is empty
 * and every check returns false.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WhiteListUtils {

    /**
     * Shared static state, replaced as a whole by reloadList rather than changed in place.
     */
    private static Set<String> list = new HashSet<String>();

    public static void downloadListData(Context context, LoginedUser loginedUser) {
        // Without a logged-in user no request is made and the current set stays as it is.
        if (loginedUser != null) {
            BaseHttpTask task = new BaseHttpTask(context, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results rs) {
                    reloadList();

                }

            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject root) throws JSONException {
                    String hosts = root.getString("configValue");
                    // The pipe is escaped because split takes a regex, so "a.com|b.com" gives the
                    // set {a.com, b.com}.
                    String[] hostSplit = hosts.split("\\|");
                    HashSet<String> cache = new HashSet<String>(Arrays.asList(hostSplit));
                    CacheUtils.setObjectToCache("cache.white.list", cache);
                    return null;
                }
            });
            // The ticket, the config endpoint URL and the query map are passed to the task in this
            // order.
            Params p = new Params(loginedUser.getTicket());
            Params p2 = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/config/getConfigValue.json");
            HashMap<String,String> param = new HashMap<String,String>();
            param.put("code", "white_list");
            Params p3 = new Params(param);
            task.execute(p , p2, p3);
        }
    }


    public static void reloadList(){
        Object objectFromCache = CacheUtils.getObjectFromCache("cache.white.list");
        // A missing cache entry keeps the current set, and an equal set is not reassigned.
        if(objectFromCache!=null && !objectFromCache.equals(list)){
            list = (Set<String>) objectFromCache;
        }
    }
    

    public static boolean checkInList(String url) {
        boolean inList = false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            inList = list.contains(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inList;
    }

}
