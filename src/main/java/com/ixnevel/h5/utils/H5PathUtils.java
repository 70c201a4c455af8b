/*
 * Builds the full address of each H5 web page by joining the configured H5 base URL, a page path
 * and a query string. Every builder adds access_token, appid and env, then ends with the device_id
 * and user_id pair from getDeviceIdAndUserId. Some builders also add showBack, result_id or
 * payFinish. All values are read from the config singletons at call time, so a URL reflects the
 * login and config state at the moment it is built. h5Practice, h5ExamDetails and h5NextUrl log
 * only the part of the URL that comes before the token.
 */
package com.ixnevel.h5.utils;

import android.text.TextUtils;
import android.util.Log;

import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

import ly.count.android.sdk.Countly;

/**
 * Holds no state; every member is static, and each call builds a new string from the current
 * config values.
 */
public class H5PathUtils {

    /** H5查看支付成功 */
    private static final String H5_PAYSUCCEED = "paysucceed";
    /**
     * Page path segments, each appended to the base URL after a "/" and followed by "?".
     */
    private static final String H5_MEMBERCENTER = "membercenter";
    private static final String H5_UNFINISHED = "unfinished";
    private static final String H5_COMPLETE = "complete";
    private static final String H5_PRACTICE = "practice";
    private static final String H5_EXAM_DETAILS = "exam_details";

    private static final String TAG = "H5PathUtils";
    /** 配置id*/
    private static final String APP_ID = "appid";
    private static final String ENV = "env";
    /** token*/
    private static final String ACCESS_TOKEN = "access_token";
    private static final String DEVICE_ID= "device_id";
    private static final String USER_ID = "user_id";

    /**
     * Sent only by h5MemberCenter, always with the value 0, as the last parameter.
     */
    private static final String PAY_FINISH = "payFinish";

    private static final String RESULT_ID = "result_id";
    /**
     * Receives whatever int the caller passes; HomeWorkFragment passes 1 or 0 derived from a
     * boolean.
     */
    private static final String H5_SHOW_BACK = "showBack";

    /**
     * H5查看支付成功
     * token
     * appid
     * env
     */
    public static String h5PaySuccessed() {
        // Result has the form
        // "<base>/paysucceed?access_token=T&appid=A&env=E&device_id=D&user_id=U".
        return  BuildConfigs.getInstance().getH5Url()
                + "/" + H5_PAYSUCCEED + "?"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
    }
    public static String h5MemberCenter() {
        // Same parameters as the pay page, with "&payFinish=0" appended after user_id.
        return  BuildConfigs.getInstance().getH5Url()
                + "/" + H5_MEMBERCENTER + "?"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId()
                + "&"
                + PAY_FINISH + "=" + 0;
    }
    /**
     * The int is placed as showBack between appid and env, so a value of 1 gives
     * "...&appid=A&showBack=1&env=E...".
     */
    public static String h5Practice(int isHomeAsUpEnabled) {
        String url =  BuildConfigs.getInstance().getH5Url()
                + "/" + H5_PRACTICE + "?"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + H5_SHOW_BACK + "=" + isHomeAsUpEnabled
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
        // 日志中不输出 access_token
        Log.w("Torment_1212", "url: " + BuildConfigs.getInstance().getH5Url() + "/" + H5_PRACTICE);
        return url;
    }
    public static String h5Unfinished() {
        // Uses showBack=0 for callers that do not choose a value.
        return h5Unfinished(0);
    }

    public static String h5Unfinished(int isHomeAsUpEnabled) {
        // Uses the same parameter order as h5Practice, but for the "unfinished" page.
        return  BuildConfigs.getInstance().getH5Url()
                + "/" + H5_UNFINISHED + "?"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
        + "&"
                + H5_SHOW_BACK + "=" + isHomeAsUpEnabled
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
    }

    public static String h5Complete(int isHomeAsUpEnabled) {
        return  BuildConfigs.getInstance().getH5Url()
                + "/" + H5_COMPLETE + "?"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + H5_SHOW_BACK + "=" + isHomeAsUpEnabled
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
    }

    /**
     * data is written verbatim as result_id, the first parameter after "?", ahead of the token.
     */
    public static String h5ExamDetails(String data) {
        String path = BuildConfigs.getInstance().getH5Url()
                + "/" + H5_EXAM_DETAILS + "?"
                + RESULT_ID + "=" + data
                + "&"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
        // 日志中不输出 access_token
        Log.w(TAG, BuildConfigs.getInstance().getH5Url()
                + "/" + H5_EXAM_DETAILS + "?"
                + RESULT_ID + "=" + data);
        return path;
    }

    public static String h5NextUrl(String nextUrl) {
        // A null or empty nextUrl becomes "", so the text "null" never reaches the URL; the result
        // is then the base followed directly by "&access_token=...".
        if (TextUtils.isEmpty(nextUrl)) {
            nextUrl="";
        }
        // No "/" or "?" is inserted, so nextUrl must supply its own path and query start; for
        // example, "/complete?id=5" yields "<base>/complete?id=5&access_token=T&...".
        String url = BuildConfigs.getInstance().getH5Url()
                + nextUrl + "&"
                + ACCESS_TOKEN + "=" + getUserToken()
                + "&"
                + APP_ID + "=" + BuildConfigs.getInstance().getAppId()
                + "&"
                + ENV + "=" + BuildConfigs.getInstance().getEnv()
                + getDeviceIdAndUserId();
        // 日志中不输出 access_token
        Log.w("Torment_1212", "url: " + BuildConfigs.getInstance().getH5Url() + nextUrl);
        return url;
    }

    /**
     * 获取用户的token
     */
    private static String getUserToken() {
        // Reads the token on every call, so a token refreshed in BuildConfigs shows up in the next
        // URL that is built.
        return BuildConfigs.getInstance().getAccessToken();
    }
    public static String getDeviceIdAndUserId() {
        // Starts with "&" so it can follow any earlier parameter. The device id comes from the
        // Countly shared instance and the user id from UserInfoConfigs, which HomeWorkFragment
        // fills after user info loads.
        return "&" +
                DEVICE_ID + "=" + Countly.sharedInstance().getDeviceID()
                + "&"
                + USER_ID + "=" + UserInfoConfigs.getInstance().getUserId();
    }
}
