/*
 * Pushes a local response log to the server on a repeating timer while the service runs. onStart
 * schedules a TimerTask that runs at once and then every 15 minutes, using the user passed in the
 * start intent. Each run skips if the log file is missing or there is no network. Otherwise it
 * reads up to maxSize bytes as UTF-8, posts them with the user id, OS version and network type,
 * and deletes the file only when the server answers success "1". onDestroy cancels the timer,
 * which stops every scheduled task.
 */
package com.selmelia.jalvilio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LogPushService extends Service {
    
    private static final String TAG = "LogPushService";
    
    /**
     * One timer thread runs every scheduled push; each start with a non-null intent adds another
     * repeating task.
     */
    private final Timer timer = new Timer();
    
    /**
     * The byte cap for a single push, 1,000,000.
     */
    private int maxSize = 1000 * 1000;
    
    private LoginedUser loginedUser;
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base onStartCommand calls onStart, where the scheduling happens, and its return
        // value is passed through.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent schedules nothing.
        if (intent == null) {
            return;
        }
        
        // The task captures this intent's user, not the field set in onCreate.
        final LoginedUser loginedUser = (LoginedUser)intent.getSerializableExtra("loginedUser");
        
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "logPush start");
                
                File file = new File(Constants.LOG_OUT_PATH + "respLog.log");
                if (!file.exists()) {
                    LogUtils.debug(TAG, "logFile not exist");
                    return;
                }
                
                boolean isHasNetwork = ContextUtils.hasNetwork(LogPushService.this);
                if (!isHasNetwork) {
                    LogUtils.debug(TAG, "no network");
                    return;
                }
                
                try {
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", loginedUser.getUserId());
                    paramsMap.put("osVersion", Build.VERSION.RELEASE);
                    String netType = NetWorkUtils.getNetType(LogPushService.this);
                    paramsMap.put("netType", netType);
                    
                    FileInputStream fis = new FileInputStream(Constants.LOG_OUT_PATH + "respLog.log");
                    // The length starts from available() and is capped, e.g. 1,500,000 becomes
                    // 1,000,000.
                    int len = fis.available();
                    if(len > maxSize){
                        len = maxSize;
                    }
                    
                    byte buffer[] = new byte[len];
                    fis.read(buffer, 0, len);
                    // Decodes the bytes read as UTF-8.
                    String result = EncodingUtils.getString(buffer, "UTF-8");
                    fis.close();
                    
                    paramsMap.put("errorInfo", result);
                    
                    String call_service = "/log/logException.htm";
                    String url = loginedUser.getWebsiteConfig().getEtohUrl() + call_service;
                    String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
                    // An empty reply or a non-"1" reply keeps the file, so the next run sends it
                    // again.
                    if (StringUtils.isEmpty(ret)) {
                        LogUtils.warn(TAG, "logPush failed,return empty");
                    } else {
                        JSONObject jsonObject = new JSONObject(ret);
                        if (!"1".equals(jsonObject.getString("success"))) {
                            LogUtils.warn(TAG, "logPush failed,return failed");
                        } else {
                            LogUtils.info(TAG, "logPush success");
                            // Deleted only after the server confirms, so a failed push loses no
                            // log.
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    // Any read, post or JSON error is logged, and the file stays for the next run.
                    e.printStackTrace();
                    LogUtils.error(TAG, "logPush error");
                }
                LogUtils.debug(TAG, "logPush end");
                
            }
        }, 0, 15 * 60 * 1000);
    }
    
    @Override
    public void onDestroy() {
        // Stops the timer thread so no push runs after the service is gone.
        timer.cancel();
        super.onDestroy();
    }
}
