/*
 * Asks the server to unbind the current device's push registration for a logged-in user.
 * unBindPush sends three Params to a BaseHttpTask in this order: the user's ticket, the unbind URL
 * built from the website config, and a form map. The map always holds deviceType, pversion and
 * userId. It also holds puserId, channelId and pushType from one vendor helper, which is picked by
 * ROM type when other push is supported and is otherwise Getui. Each helper returns a new map with
 * those three keys, and the Xiaomi helper also clears the local alias.
 */
package com.selmelia.jalvilio.android.util.getuipush;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.enums.PushModuleEnum;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.OSUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class GetuiPushUtil {


    /**
     * loginedUser and its website config must be non-null. pm is read only on the EMUI path.
     */
    public static void unBindPush(Context context, final LoginedUser loginedUser, PreferenceModel pm) {
        BaseHttpTask task = new BaseHttpTask(context, false);
        Params param = new Params(loginedUser.getTicket());

        String domain = loginedUser.getWebsiteConfig().getEtohUrl() + "/push/unBind.htm";
        Params params = new Params(domain);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The same device type "1" is sent on every call, whatever the ROM.
        paramsMap.put("deviceType", "1");
        paramsMap.put("pversion", AreaPackageConfig.getAppGetuiPversion());
        paramsMap.put("userId", loginedUser.getUserId());
        // When other push is off, Getui is used on every ROM, including MIUI, EMUI and Flyme.
        boolean supportOtherPush = AreaPackageConfig.isSupportOtherPush();
        if (supportOtherPush) {
            // A ROM that is not MIUI, EMUI or Flyme falls back to Getui, the same as when other
            // push is off.
            if (OSUtils.getRomType() == OSUtils.ROM_TYPE.MIUI) {
                // The helper keys never overlap the three base keys, so putAll adds to the map and
                // does not overwrite anything.
                paramsMap.putAll(unBindMiui(context, loginedUser));
            } else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI) {
                paramsMap.putAll(unBindEmui(pm));
            } else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME) {
                paramsMap.putAll(unBindFlyme(context));
            } else {
                paramsMap.putAll(unBindGetui(context));
            }
        } else {
            paramsMap.putAll(unBindGetui(context));
        }
        Params paramsData = new Params(paramsMap);
        task.execute(param, params, paramsData);
    }


    /**
     * Sends the Xiaomi registration id as both puserId and channelId. It unsets the alias for the
     * user id before the request is even sent, with a null callback.
     */
    private static Map<String, String> unBindMiui(Context context, LoginedUser loginedUser) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("puserId", MiPushClient.getRegId(context.getApplicationContext()));
        paramMap.put("channelId", MiPushClient.getRegId(context.getApplicationContext()));
        paramMap.put("pushType", String.valueOf(PushModuleEnum.XIAOMI.getValue()));
        MiPushClient.unsetAlias(context.getApplicationContext(), loginedUser.getUserId(), null);
        return paramMap;
    }

    private static Map<String, String> unBindEmui(PreferenceModel pm) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Reads the token saved under "huawei_token". If none was saved, the default "" is sent in
        // both id fields.
        paramMap.put("puserId", pm.getString("huawei_token", ""));
        paramMap.put("channelId", pm.getString("huawei_token", ""));
        // Writes the token to the debug log.
        LogUtils.debug("TAG", "huaweiPushToken是:" + pm.getString("huawei_token", ""));
        paramMap.put("pushType", String.valueOf(PushModuleEnum.HUAWEI.getValue()));
        return paramMap;
    }

    private static Map<String, String> unBindFlyme(Context context) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Sends the Meizu push id for both id fields.
        paramMap.put("puserId", PushManager.getPushId(context.getApplicationContext()));
        paramMap.put("channelId", PushManager.getPushId(context.getApplicationContext()));
        paramMap.put("pushType", String.valueOf(PushModuleEnum.MEIZU.getValue()));
        return paramMap;
    }

    private static Map<String, String> unBindGetui(Context context) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Sends the Getui client id for both id fields.
        paramMap.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
        paramMap.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
        paramMap.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));
        return paramMap;
    }

}
