/*
 * Talks to the forbidden-words endpoints under the server base URL taken from the logged-in user's
 * website config, and opens the report screen. Both request methods follow the same path: build
 * form params that include the user's ticket, post them, read the JSON "success" field, and wrap
 * the outcome in a Results. Failures are returned as a false Results carrying a user-facing
 * message instead of being thrown.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selmelia.jalvilio.android.activity.learning.ReportReasonActivity;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ReportReasonEnum;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForbiddenWordsHttpUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private ForbiddenWordsHttpUtils() {
    }

    /**
     * 查询禁言词汇
     *
     * @param context
     * @param loginedUser
     * @param text
     * @return 成功为true，失败为false
     */
    public static Results queryForbiddenWords(final Context context, final LoginedUser loginedUser, String text) {
    	// Null or empty text skips the request entirely and counts as a pass with an empty
    	// message.
    	if(TextUtils.isEmpty(text)){
    		return new Results(true, "");
    	}
        try {
            // The ticket is sent both as a form field and as a separate argument to HttpUtils.
            final String ticket = loginedUser.getTicket();
            String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/forbiddenWords/filtering.htm";
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("content", text);
            paramsMap.put("ticket", ticket);
            String ret = HttpUtils.requestURLPost(httpUrl, paramsMap, ticket);
            // A null or empty response body is treated as a connection failure.
            if (!StringUtils.isEmpty(ret)) {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject jSONObject = new JSONObject(ret);
                    String isSuccess = jSONObject.getString("success");
                    // "success" is read as a string, so only "1" or "true" pass. Any other value
                    // goes to the failure branch. A missing key throws JSONException and gives the
                    // data-error result.
                    if ("1".equals(isSuccess) || "true".equals(isSuccess)) {
                         String message = JsonUtils.getString(jSONObject, "message");
                        return new Results(true, message, null);
                    } else {
                        // Uses the four-argument Results with a trailing true, unlike the failure
                        // in sendAnonymousReport. The meaning of that flag is defined by Results.
                        return new Results(false, jSONObject.getString("message"), null, true);
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    return new Results(false, "服务器返回数据错误");
                }
            } else {
                return new Results(false, "连接服务器失败");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }

    /**
     * 匿名举报
     *
     * @param context
     * @param sourceTypeEnum
     * @param shareId
     */
    public static void showAnonymousReport(Context context, ReportSourceEnum sourceTypeEnum, String shareId) {
        // Passes the source enum, as a Serializable extra, and the share id under the keys the
        // report screen reads.
        Intent intent = new Intent();
        intent.setClass(context, ReportReasonActivity.class);
        intent.putExtra("report_source_type", sourceTypeEnum);
        intent.putExtra("report_share_id", shareId);
        context.startActivity(intent);

    }

    /**
     * 匿名举报
     *
     * @param context
     * @param loginedUser
     * @param sourceTypeEnum
     * @param shareId
     * @param reason
     * @return 成功为true，失败为false
     */
    public static Results sendAnonymousReport(final Context context, final LoginedUser loginedUser, ReportSourceEnum sourceTypeEnum,
            String shareId, ReportReasonEnum reason) {
        // Checks connectivity first so no request is attempted while offline.
        if (!ContextUtils.hasNetwork(context)) {
            return new Results(false, "网络不可用，请检查网络设置");
        }
        try {
            final String ticket = loginedUser.getTicket();
            String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/forbiddenWords/report.htm";
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // Enum values are sent as their numeric values turned into strings, along with the
            // reporter's user id.
            paramsMap.put("source", "" + sourceTypeEnum.getValue());
            paramsMap.put("id", shareId);
            paramsMap.put("type", reason.getValue() + "");
            paramsMap.put("userId", loginedUser.getUserId());
            paramsMap.put("ticket", ticket);
            String ret = HttpUtils.requestURLPost(httpUrl, paramsMap, ticket);
            if (!StringUtils.isEmpty(ret)) {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject jSONObject = new JSONObject(ret);
                    String isSuccess = jSONObject.getString("success");
                    if ("1".equals(isSuccess) || "true".equals(isSuccess)) {
                        String message = JsonUtils.getString(jSONObject, "message");
                        return new Results(true, message, null);
                    } else {
                        // The failure message comes from the server. A missing "message" key
                        // throws and is reported as a data error.
                        return new Results(false, jSONObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", e);
                    return new Results(false, "服务器返回数据错误");
                }
            } else {
                return new Results(false, "连接服务器失败");
            }
        } catch (Exception e) {
            return new Results(false, "请求异常");
        }
    }
}
