/*
 * Reads and writes app-wide settings: the last login account, last notice and login details, the
 * ad-page flag, the region, and logging switches. Simple values go through the shared
 * PreferenceModel of the application instance. The last notice is stored as JSON in the given
 * NoticeDB. Login details are JSON with the password encrypted on save and decrypted on load. The
 * logging flags are static state that setProperties overwrites for the whole process.
 */
package com.selmelia.jalvilio.android.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.notice.Notice;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;

/**
 * 系统配置
 * 
 */
public abstract class ApplicationConfigHelper {

    private static final String TAG = ApplicationConfigHelper.class.getSimpleName();

    /**
     * All start enabled; only setProperties changes them.
     */
    private static boolean devMode = true;
    private static boolean allowD = true;
    private static boolean allowI = true;
    private static boolean allowW = true;
    private static boolean allowE = true;

    /**
     * Returns an empty string when no account has been stored yet.
     */
    public static String getLastLoginAccountId(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        String userId = (String) preferenceModel.getSystemProperties("jalvilio.last.login.user.id", "", Types.STRING);

        return userId;
    }

    /**
     * Returns null when the store is null, the value is empty, or it is the "{}" marker, so the
     * marker reads back as no notice.
     */
    public static Notice getLastNoticeInfo(NoticeDB sysNoticeDB) {
        Notice notice = null;
        if(sysNoticeDB != null) {
            String temp = sysNoticeDB.getStringValue("jalvilio.last.notice.info");
            if(!Validators.isEmpty(temp) && !"{}".equals(temp)) {
                notice = JSON.parseObject(temp, Notice.class);
            }
        }

        return notice;
    }

    /**
     * A null notice is written as "{}", which getLastNoticeInfo later turns back into null.
     */
    public static void setLastNoticeInfo(NoticeDB sysNoticeDB, Notice notice) {
        if(sysNoticeDB != null) {
            String jsonString = "{}";
            if(notice != null) {
                // With circular-reference detection off, fastjson writes repeated objects in full
                // instead of emitting "$ref" placeholders.
                jsonString = JSON.toJSONString(notice, SerializerFeature.DisableCircularReferenceDetect);
            }
            sysNoticeDB.setStringValue("jalvilio.last.notice.info", jsonString);
            LogUtils.debug("preferenceModel", jsonString);
        }
    }

    /**
     * 设置是否需要显示ad页面
     * */
    public static void setAdNeedUpdate(Context context, boolean value) {
        PreferenceModel.instance(AppApplication.getApplication()).putBoolean("ad_need_update", value);
    }

    /**
     * 是否需要显示ad页面
     */
    public static boolean getAdNeedUpdate(Context context) {
        // Defaults to true, so the ad page counts as needing an update until it is explicitly set
        // to false.
        return PreferenceModel.instance(AppApplication.getApplication()).getBoolean("ad_need_update", true);
    }

    /**
     * With nothing stored, the "{}" default parses into an empty LoginedUser rather than null. If
     * decryption throws, the exception is printed and the password stays as stored.
     */
    public static LoginedUser getLastLoginedUserInfo() {
        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        String temp = (String) preferenceModel.getSystemProperties("jalvilio.last.login.user.info", "{}", Types.STRING);

        LoginedUser loginedUser = JSON.parseObject(temp, LoginedUser.class);

        try {
            String str = SecurityUtils.decrypt(loginedUser.getPassword(), "login.info");
            loginedUser.setPassword(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginedUser;
    }

    /**
     * The password is encrypted only for serialization and then put back, so the caller's object
     * still holds the plain password afterward.
     */
    public static void setLastLoginUserInfo(LoginedUser loginedUser) {
        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        String pwd = loginedUser.getPassword();
        try {
            String enPWD = SecurityUtils.encrypt(pwd, "login.info");
            loginedUser.setPassword(enPWD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = JSON.toJSONString(loginedUser, SerializerFeature.DisableCircularReferenceDetect);
        loginedUser.setPassword(pwd);

        preferenceModel.saveSystemProperties("jalvilio.last.login.user.info", jsonString, Types.STRING);

    }

    // 获取定制版本的区号
    public static String getRegionIdOfCustomEdition() {
        return LocalizationHelper.getRegionId();
    }

    // 获取最后一次登录的地区的区号
    public static String getLastLoginRegionId(Context context) {
        // Falls back to AreaPackageConfig's default region when no region has been saved.
        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        return (String) preferenceModel.getSystemProperties("jalvilio.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
    }

    public static boolean isDevMode() {
        return devMode;
    }

    public static boolean isAllowD() {
        return allowD;
    }

    public static boolean isAllowI() {
        return allowI;
    }

    public static boolean isAllowW() {
        return allowW;
    }

    public static boolean isAllowE() {
        return allowE;
    }

    public static void setProperties(boolean isDebugOpen) {
        if(isDebugOpen) {
            devMode = true;
            allowD = true;
            allowI = true;
        } else {
            devMode = false;
            allowD = false;
            allowI = false;
        }
        LogUtils.debug(TAG, "devMode：" + devMode + "，allowD：" + allowD + "，allowI：" + allowI + "，allowW：" + allowW + "，allowE：" + allowE);
    }
}
