/*
 * Handles callbacks from the Huawei push SDK. When a token arrives, the receiver stores it in
 * preferences and posts it to the server's bind endpoint together with the last logged-in user's
 * ticket and id. It then broadcasts ACTION_UPDATEUI so listeners can refresh. Connection-state
 * changes are broadcast the same way, an opened or clicked notification is cancelled by its id,
 * and passthrough messages are only decoded and logged.
 */
package com.selmelia.jalvilio.android.huaweipush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.enums.PushModuleEnum;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.HashMap;

/**
 * 华为PUSH平台消息接收器
 */
public class HuaweiPushRevicer extends PushReceiver {
    public static final String TAG = "HuaweiPushRevicer";

    /**
     * Both broadcasts use this action, and receivers tell them apart by the "type" extra: 1 comes
     * from onToken and carries "token", while 2 comes from onPushState and carries "pushState".
     */
    public static final String ACTION_UPDATEUI = "action.updateUI";

    /**
     * Reloaded from ApplicationConfigHelper at the start of every onToken call; the ticket, server
     * base URL and user id for the bind request all come from it.
     */
    public LoginedUser loginedUser;

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        String belongId = bundle.getString("belongId");
        LogUtils.debug(TAG, "belongId为:" + belongId);
        LogUtils.debug(TAG, "Token为:" + token);

        // The token is saved as a string system property under "huawei_token" before the bind
        // request is built.
        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        preferenceModel.saveSystemProperties("huawei_token", token, Types.STRING);
        LogUtils.debug(TAG, "preferenceModel发送:" + token);

        // 将token绑定到服务器
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        // BaseHttpTask is handed three Params positionally in this order: the user's ticket, the
        // bind URL (the website config's base URL plus "/push/bind.htm"), and the form body map.
        Params param = new Params(loginedUser.getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/push/bind.htm";

        Params params = new Params(url);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("deviceType", "1");
        // The same token is sent as both puserId and channelId, and pushType carries the HUAWEI
        // value from PushModuleEnum.
        map.put("puserId", token);
        map.put("channelId", token);
        map.put("pversion", AreaPackageConfig.getAppGetuiPversion());
        map.put("pushType", String.valueOf(PushModuleEnum.HUAWEI.getValue()));
        map.put("userId", loginedUser.getUserId());

        Params bodyParams = new Params(map);
        baseHttpTask.execute(param, params, bodyParams);

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8 and only logged; a decoding exception is printed and
            // the method still returns false.
            String content = new String(msg, "UTF-8");
            LogUtils.debug(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing "pushNotifyId" extra yields the default 0, and the cancel below is skipped
            // for that value.
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.debug(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (notifyId != 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }

        extras.getString("pushMsg");
        // The base receiver still gets every event, including the notification events handled
        // above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.debug("TAG", "Push连接状态为:" + pushState);

        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }
}
