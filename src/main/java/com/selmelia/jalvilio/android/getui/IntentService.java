package com.selmelia.jalvilio.android.getui;

import android.content.Intent;

import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * Receives what the Getui push SDK delivers (registered with
 * {@code PushManager.registerPushIntentService}): the client id and pass-through messages. Like
 * the Huawei receiver it only logs a pass-through payload; binding the client id to the user is
 * done at login ({@code /push/bind.htm}).
 */
public class IntentService extends android.app.IntentService {

    private static final String TAG = "GetuiIntentService";

    public IntentService() {
        super("GetuiIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String clientId = intent.getStringExtra("clientid");
        if (clientId != null) {
            LogUtils.debug(TAG, "个推clientId:" + clientId);
        }
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload != null) {
            try {
                LogUtils.debug(TAG, "收到个推透传消息,消息内容为:" + new String(payload, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
