/*
 * Logs the device into a captive WiFi portal with the logged-in user's username and password.
 * checkArea decides whether to try: it reads a per-map-type SSID list cached in preferences,
 * refreshing it through getWebSSIDs when the cached copy is older than a day, and calls start when
 * the current SSID is listed. start fetches a plain HTTP page; under a portal that response holds
 * a redirect link, from which authStepTwo reads the user and access controller IPs, fetches the
 * portal XML, extracts the login URL and posts the credentials. Failures are reported with long
 * toasts.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ArrayUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.JsoupUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 关于认证问题
 */
public class WIFIAuthentication{
    private static final String TAG = "WIFIAuthentication";


    public static void start(Context context, LoginedUser loginedUser){
        // 第一步，GET请求百度，从返回的网页中截取href=后的认证网址
        // 第二步，请求该网址获取xml文本，从中解析出登录地址
        String html = HttpUtils.HttpGet("http://www.baidu.com", null);
        // A null response becomes an empty link, so the failure branch runs and the dump contains
        // the text "null".
        String firstUrl = html == null ? "" : JsoupUtils.getHrefFromHtmlForWIFI(html);
        if(Validators.isEmpty(firstUrl)){ // 解析失败，把返回报文写本地文件
            ToastUtils.displayTextLong2Ui(context, "连接百度返回地址解析失败");
            StringBuilder builder = new StringBuilder();
            builder.append("AC返回报文:").append("\n").append(html);
            // The log directory is created first so the response can be written to "AC.log" inside
            // it.
            File file = new File(Constants.LOG_OUT_PATH);
            if(!file.exists()){
                file.mkdirs();
            }
            FileUtils.writeLogcat(builder.toString(), Constants.LOG_OUT_PATH + "AC.log", context);
        } else{
            authStepTwo(context, firstUrl, loginedUser);
        }
    }

    public static void authStepTwo(Context context, String firstUrl, LoginedUser loginedUser){
        if(Validators.isEmpty(firstUrl)){
            return;
        }
        Uri url = Uri.parse(firstUrl);
        // getQueryParameter returns null when a parameter is missing, and the null goes into the
        // form as it is.
        String userIp = url.getQueryParameter("wlanuserip");
        String ACIp = url.getQueryParameter("wlanacip");

        String xml = HttpUtils.HttpGet(firstUrl, "jalvilio_client");
        if(Validators.isEmpty(xml)){
            ToastUtils.displayTextLong2Ui(context, "Portal返回xml为空，请求地址：" + firstUrl);
            return;
        }
        String loginUrl = JsoupUtils.getHrefFromXMLForWIFI(xml);
        if(Validators.isEmpty(loginUrl)){
            ToastUtils.displayTextLong2Ui(context, "Portal返回xml解析失败，请求地址:" + firstUrl + "\nxml：" + xml);
            return;
        }

        // Form fields for the portal login, encoded by HttpUtils.getParams before being posted to
        // the extracted login URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserName", loginedUser.getUsername());
        params.put("Password", loginedUser.getPassword());
        params.put("UserIP", userIp);
        params.put("ACIP", ACIp);
        String paramsStr = HttpUtils.getParams(params);

        HttpUtils.HttpPost(context, loginUrl, paramsStr);
    }

    /**
     * 获取能使用WIFI的SSID
     */
    public static void getWebSSIDs(final Context context, final LoginedUser loginedUser, final boolean needGoOn){
        BaseHttpTask httpTask = new BaseHttpTask(context, false);
        final WebsiteConfig websiteConfig = loginedUser.getWebsiteConfig();

        AsyncTaskSuccessCallback asyncTaskSuccessCallback = new AsyncTaskSuccessCallback(){

            // dataCallback produces the result object as a map from area key to a comma-separated
            // SSID list; each entry is stored under "ssid.area:<key>", for example key 3 under
            // "ssid.area:3", and the fetch time is saved so checkArea sees fresh data.
            public void successCallback(Results result){
                // 获取结果
                @SuppressWarnings("unchecked")
                Map<Integer, String> map = (Map<Integer, String>) result.getObject();

                PreferenceModel model = PreferenceModel.instance(AppApplication.getApplication());
                for(Integer key : map.keySet()){
                    String val = map.get(key);
                    model.putString("ssid.area" + ":" + key, val);
                }

                model.putLong("ssid_timestamp", System.currentTimeMillis());

                // With needGoOn set, the check is run again on a scheduled thread, now reading the
                // freshly stored lists.
                if(needGoOn){
                    ThreadUtils.schedule(new Runnable(){
                        @Override
                        public void run(){
                            checkArea(context, loginedUser);
                        }
                    });
                }
            }

        };

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback(){
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getConfigSSIDs(jsonObject);
            }
        };

        httpTask.setAsyncTaskSuccessCallback(asyncTaskSuccessCallback);
        httpTask.setAsyncTaskDataCallback(dataCallback);

        // The task receives the ticket first and the request URL second.
        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = websiteConfig.getEtohUrl() + "/wifi/ssidConfig.json";
        Params param2 = new Params(httpUrl);
        httpTask.execute(param1, param2);
    }

    /**
     * 检查当前ssid在不在区域ssid加入
     */
    public static void checkArea(Context context, LoginedUser loginedUser){
        // 1 看ssid_timestamp是否在一天内更新过
        PreferenceModel model = PreferenceModel.instance(AppApplication.getApplication());
        // A list never fetched reads as time 0, so the first check always goes to the server.
        long time = model.getLong("ssid_timestamp", 0);

        boolean alreadyUpdate = DateUtils.isInOneDay(time, System.currentTimeMillis());

        // 2 有则看ssid是否在这ID中 有则去认证
        if(alreadyUpdate){
            // The area key is loginedUser.getMapType(); the current SSID must equal one of the
            // comma-separated entries exactly.
            String ssids = model.getString("ssid.area" + ":" + loginedUser.getMapType(), "");
            if(!Validators.isEmpty(ssids)){
                String[] ssid = ssids.split(",");
                Set<String> set = new HashSet<String>(ArrayUtils.toListT(ssid));
                String sid = NetWorkUtils.getSSID(context);
                if(set.contains(sid)){
                    start(context, loginedUser);
                }
            }
        } else { // 3 无则去请求,完成之后再次执行2的过程
            // needGoOn makes the success callback re-run this check, so the fresh list is applied
            // right after it is saved.
            getWebSSIDs(context, loginedUser, true);
        }

    }


}
