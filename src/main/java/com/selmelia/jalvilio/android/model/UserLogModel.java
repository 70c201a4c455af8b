/*
 * Reports user activity to the server at websiteConfig.getEtohUrl() in the background. log sends
 * the user id, sequence, operation, user type, OS release and network type through
 * ThreadUtils.schedule and, on success, stores the send time in noticeDB under "latest_log_time".
 * logDownload and logAppInit each start their own named thread to post ticket, user id, a fixed
 * device value of 1 and the app id. Failures are only logged and never retried.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;
import android.os.Build;

import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.enums.UserLogType;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class UserLogModel{

    private static final String TAG = UserLogModel.class.getName();

    private final WebsiteConfig websiteConfig;

    public UserLogModel(WebsiteConfig websiteConfig){
        this.websiteConfig = websiteConfig;
    }

    /**
     * 记录用户行为日志
     * <p/>
     *
     * @param loginedUser
     * @param opType
     * @param context
     * @param noticeDB
     */
    public void log(LoginedUser loginedUser, UserLogType opType, Context context, NoticeDB noticeDB){
        // All parameters, including the network type, are read on the worker thread when the task
        // runs, not when log is called.
        ThreadUtils.schedule(new Runnable(){

            public void run(){
                String etohUrl = websiteConfig.getEtohUrl();
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", loginedUser.getUserId());
                paramsMap.put("sequence", loginedUser.getSequence());
                paramsMap.put("opType", "" + opType.getValue());
                paramsMap.put("ownerType", loginedUser.getUserType().getValue() + "");
                paramsMap.put("osVersion", Build.VERSION.RELEASE);
                String netType = NetWorkUtils.getNetType(context);
                paramsMap.put("netType", netType);
                try{
                    // The third argument is an empty string here, whereas the other two methods
                    // pass the ticket in that position.
                    HttpUtils.requestURLPost(etohUrl + "/log/logOperation.htm", paramsMap, "");
                    // Recorded only when the post returns without throwing, so "latest_log_time"
                    // marks the last successful send.
                    noticeDB.setLongValue("latest_log_time", System.currentTimeMillis());
                } catch(Exception e){
                    LogUtils.error(TAG, "记录客户端操作行为日志失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 记录用户下载自主学习应用日志
     */
    public void logDownload(final String ticket, final String userId, final String appId){
        // Same request shape as logAppInit, sent to the download endpoint instead.
        Thread thread = new Thread(new Runnable(){

            public void run(){
                String etohUrl = websiteConfig.getEtohUrl();
                String url = etohUrl + "/app/downloadApp.htm";
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("ticket", ticket);
                paramsMap.put("userId", userId);
                paramsMap.put("device", 1 + "");
                paramsMap.put("appId", appId);
                try{
                    HttpUtils.requestURLPost(url, paramsMap, ticket);
                } catch(Exception e){
                    LogUtils.error(TAG, "记录用户下载自主学习应用日志失败:" + e.getMessage());
                }
            }
        });
        thread.setName("userLogDownload");
        thread.start();
    }

    /**
     * 记录用户打开自主学习应用日志
     */
    public void logAppInit(final String ticket, final String userId, final String appId){
        Thread thread = new Thread(new Runnable(){

            public void run(){
                String etohUrl = websiteConfig.getEtohUrl();
                // Only the endpoint and the thread name differ from logDownload.
                String url = etohUrl + "/app/log_init.json";
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("ticket", ticket);
                paramsMap.put("userId", userId);
                paramsMap.put("device", 1 + "");
                paramsMap.put("appId", appId);
                try{
                    HttpUtils.requestURLPost(url, paramsMap, ticket);
                } catch(Exception e){
                    LogUtils.error(TAG, "记录用户打开学习应用日志失败:" + e.getMessage());
                }
            }
        });
        thread.setName("userLogInit");
        thread.start();
    }
}
