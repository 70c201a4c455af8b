/*
 * Static helpers for activities: they join a logged-in user's class names or ids, build and handle
 * QR scan links, launch activities and APK installs, copy to the clipboard, build WebView headers
 * and check the network and phone numbers. A QR scan goes through dealQRScanResult, which checks
 * the network and empty input, and then through addAction. addAction either rebroadcasts the raw
 * value to a WebView listener, or reads qrcodeType from the link and branches. Two types make a
 * server call through BaseHttpTask, whose callbacks open the next screen, while the rest open a
 * screen or a web page directly. getQRUrl writes the objectId and qrcodeType parameters that
 * addAction reads back.
 */
package com.selmelia.jalvilio.android.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.activity.BindSubscriptionActivity;
import com.selmelia.jalvilio.android.activity.PCLoginActivity;
import com.selmelia.jalvilio.android.activity.SubscriptionLoginActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.PublicInfo;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.enums.QRCodeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivityUtils {

    /**
     * 判断缓存的用户是否正确
     */
    public static boolean checkLoginedUser(LoginedUser loginedUser) {
        WebsiteConfig websiteConfig = loginedUser.getWebsiteConfig();
        return websiteConfig == null ? true : false;
    }

    /**
     * 获取所有班级名称
     */
    public static String getAllClassName(LoginedUser loginedUser) {
        // A null user and a null or empty class list both give an empty string.
        String value = "";
        if (loginedUser == null) {
            return value;
        }

        List<Clazz> clazzs = loginedUser.getClassList();
        if (Validators.isEmpty(clazzs)) {
            return value;
        }

        StringBuilder allClassName = new StringBuilder();
        for (Clazz clazz : clazzs) {
            allClassName.append(clazz.getName()).append(",");
        }
        // Drops the trailing comma left by the loop; the list is non-empty here, so there is at
        // least one character to remove. Example: names A and B build "A,B," and return "A,B".
        allClassName.deleteCharAt(allClassName.length() - 1);
        return allClassName.toString();
    }

    /**
     * 获取所有班级id
     */
    public static String getAllClassId(LoginedUser loginedUser) {
        String value = "";
        if (loginedUser == null) {
            return value;
        }

        List<Clazz> clazzs = loginedUser.getClassList();
        if (Validators.isEmpty(clazzs)) {
            return value;
        }

        StringBuilder allClassId = new StringBuilder();
        for (Clazz clazz : clazzs) {
            allClassId.append(clazz.getId()).append(",");
        }
        // Same trailing-comma trim as getAllClassName: ids 3 and 7 give "3,7".
        allClassId.deleteCharAt(allClassId.length() - 1);
        return allClassId.toString();
    }

    /**
     * 处理二维码扫码结果
     *
     * @param isFromWebview 是否是来自多应用内的扫码
     */
    public static void dealQRScanResult(final Context context, final LoginedUser loginedUser, String scanResult,
                                        boolean isFromCircleSearch, boolean isParentAdd, String childId, boolean isFromWebview) {
        // The network is checked before the empty-result check, so an empty scan while offline
        // still shows the toast.
        if (!ContextUtils.hasNetwork(context)) {
            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            return;
        }

        LogUtils.debug("zhouf", "扫描结果：" + scanResult);

        if (Validators.isEmpty(scanResult)) {
            return;
        }
        // Any non-empty string is turned into a Uri here; addAction then reads its query
        // parameters.
        Uri uri = Uri.parse(scanResult);
        addAction(context, loginedUser, uri, isFromCircleSearch, isParentAdd, childId, isFromWebview);
    }

    private static void addAction(final Context context, final LoginedUser loginedUser, Uri uri,
                                  boolean isFromCircleSearch, boolean isParentAdd, String childId, boolean isFromWebview) {
        // One Intent is shared by every branch and captured by the async callbacks below, which
        // set its target class only when the server replies.
        final Intent intent = new Intent();
        if (isFromWebview) {
            // Scans started from a WebView skip all parsing: the full scanned string goes out as
            // the scanValue extra of a broadcast, and no activity is started here.
            intent.setAction("action.webview.scan.qrcode");
            intent.putExtra("scanValue", uri.toString());
            context.sendBroadcast(intent);
        } else {
            String qrcodeType = uri.getQueryParameter("qrcodeType");
            final String qrcodeValue = uri.getQueryParameter("qrcodeValue");
            // A link without qrcodeType is looked up as type "0".
            if (Validators.isEmpty(qrcodeType)) {
                qrcodeType = "0";
            }
            LogUtils.debug("QRCodeEnum:", qrcodeType);
            if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_LOGIN) {//关注扫码
                // This branch first asks the server which subscriptions are bound for this user;
                // the next screen opens only on a non-empty list, or on a failure reply with code
                // 2.
                BaseHttpTask bindJudgeTask = new BaseHttpTask(context, false);
                bindJudgeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        // The object here is what the data callback below returned, the list built
                        // by JsonEntityUtils.getBindSubList.
                        List<PublicInfo> publicList = (List<PublicInfo>) results.getObject();
                        if (!Validators.isEmpty(publicList)) {
                            intent.setClass(context, SubscriptionLoginActivity.class);
                            intent.putExtra("success", true);
                            intent.putExtra("qrcodeValue", qrcodeValue);
                            intent.putExtra("publicList", (Serializable) publicList);
                            context.startActivity(intent);
                        }
                    }
                });
                bindJudgeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        // On failure the object is read as a raw JSON string. Code 2 opens the
                        // same screen with success false, any other code shows the server message
                        // if there is one, and an empty body does nothing.
                        String ret = (String) results.getObject();
                        if (!Validators.isEmpty(ret)) {
                            int code = JSON.parseObject(ret).getIntValue("code");
                            if (code == 2) {
                                intent.setClass(context, SubscriptionLoginActivity.class);
                                intent.putExtra("success", false);
                                context.startActivity(intent);
                            } else {
                                if (!Validators.isEmpty(results.getMessage())) {
                                    ToastUtils.displayTextShort(context, results.getMessage());
                                }
                            }
                        }
                    }
                });
                bindJudgeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        return JsonEntityUtils.getBindSubList(jsonObject);
                    }
                });
                // The arguments go to the task in the order ticket, request URL, form parameters;
                // the bind branch below uses the same order.
                Params param1 = new Params(loginedUser.getTicket());
                String reqUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindJudge.json";
                Params param2 = new Params(reqUrl);
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", loginedUser.getUserId());
                Params param3 = new Params(params);
                bindJudgeTask.execute(param1, param2, param3);
            } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.SUBSCRIPTION_BIND) {//关注公众号绑定用户扫码
                // publicId comes from the scanned link; it is sent to the server and also passed
                // on to the bind screen.
                final String publicId = uri.getQueryParameter("publicId");
                BaseHttpTask bindTask = new BaseHttpTask(context, false);
                bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        // Receives the JSON unchanged from the data callback below; name and icon
                        // are read with getNotNullString before the bind screen opens.
                        JSONObject json = (JSONObject) results.getObject();
                        if (json != null) {
                            String name = JsonEntityUtils.getNotNullString(json, "name");
                            String icon = JsonEntityUtils.getNotNullString(json, "icon");
                            intent.setClass(context, BindSubscriptionActivity.class);
                            intent.putExtra("publicId", publicId);
                            intent.putExtra("iconUrl", icon);
                            intent.putExtra("name", name);
                            context.startActivity(intent);
                        }
                    }
                });
                bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        if (!Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort(context, results.getMessage());
                        }
                    }
                });
                bindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        return jsonObject;
                    }
                });
                Params param1 = new Params(loginedUser.getTicket());
                String reqUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/public/2/bindPublicJudge.json";
                Params param2 = new Params(reqUrl);
                HashMap<String, String> param4 = new HashMap<>();
                param4.put("userId", loginedUser.getUserId());
                param4.put("publicId", publicId);
                Params param3 = new Params(param4);
                bindTask.execute(param1, param2, param3);
            } else if (QRCodeEnum.valueOfStr(qrcodeType) == QRCodeEnum.PC_LOGIN) {//PC扫码
                intent.setClass(context, PCLoginActivity.class);
                intent.putExtra("qrcodeValue", qrcodeValue);
                context.startActivity(intent);
            } else {
                // The remaining types all read objectId, whose meaning depends on the case below.
                String objectId = uri.getQueryParameter("objectId");
                switch (QRCodeEnum.valueOfStr(qrcodeType)) {
                    case CLAZZ:
                        intent.setClass(context, MyClassSearchAddTwoActivity.class);
                        intent.putExtra("class_id", objectId);
                        intent.putExtra("is_qr_scan", true);
                        intent.putExtra("is_parent_add", isParentAdd);
                        // child_id is added only when a parent is adding a class for a child.
                        if (isParentAdd) {
                            intent.putExtra("child_id", childId);
                        }
                        break;
                    case CIRCLE:
                        intent.setClass(context, CircleInfoActivity.class);
                        intent.putExtra("circleId", objectId);
                        intent.putExtra("isFromCircleSearch", isFromCircleSearch);
                        break;
                    case USER:
                        intent.setClass(context, UserInfoActivity.class);
                        // Only the user id is set on the EtohUser passed to the profile screen.
                        EtohUser etohUser = new EtohUser();
                        etohUser.setUserId(objectId);
                        intent.putExtra("userinfo", etohUser);
                        break;
                    default:
                        // 其他类型在网页中打开，本站地址附带加密后的用户token
                        if (!isSiteHost(loginedUser, uri)) {
                            CommonWebViewActivity.showWebViewPageByUrl(context, uri.toString());
                            return;
                        }
                        String token = "";
                        try {
                            token = SecurityUtils.encrypt(loginedUser.getUserId(), "PLACEHOLDER_KEY1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If encryption threw or gave an empty result, the page still opens, just
                        // without a token.
                        if (Validators.isEmpty(token)) {
                            CommonWebViewActivity.showWebViewPageByUrl(context, uri.toString());
                            return;
                        }
                        String path = uri.toString();
                        // The separator depends on whether a query already exists: .../page
                        // becomes .../page?token=T, while .../page?a=1 becomes
                        // .../page?a=1&token=T.
                        if (!path.contains("?")) {
                            path = path + "?";
                        } else {
                            path = path + "&";
                        }

                        path += "token=" + token;

                        CommonWebViewActivity.showWebViewPageByUrl(context, path);
                        return;
                }
                // Only the CLAZZ, CIRCLE and USER cases reach this point; if the start fails, the
                // unsupported-code toast is shown instead of crashing.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.displayTextShort(context, "暂不支持该类型条码");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Compares the scanned host with the host of the configured site URL, ignoring case; a missing
     * host, config or site URL counts as another site, so no token is added.
     */
    private static boolean isSiteHost(LoginedUser loginedUser, Uri uri) {
        String host = uri.getHost();
        WebsiteConfig websiteConfig = loginedUser.getWebsiteConfig();
        if (Validators.isEmpty(host) || websiteConfig == null || Validators.isEmpty(websiteConfig.getEtohUrl())) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(websiteConfig.getEtohUrl()).getHost());
    }

    /**
     * Values are joined without URL encoding. Example: objectId 42, qrcodeType 3 and mapType 1
     * give baseUrl?objectId=42&qrcodeType=3&mapType=1.
     */
    public static String getQRUrl(String baseUrl, String objectId, String qrcodeType, int mapType) {
        return baseUrl + "?objectId=" + objectId + "&qrcodeType=" + qrcodeType + "&mapType=" + mapType;
    }

    /**
     * 跳转到活动
     */
    public static void gotoActivity(Context context, String classStr, String datas) {
        // The class is found by its fully qualified name; an unknown name is only printed, and
        // nothing is started.
        try {
            Class<?> clz = Class.forName(classStr);
            Intent intent = new Intent(context, clz);
            intent.putExtra("", datas);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, File file) {
        // A null or missing file returns without starting anything.
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        Intent i = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * 复制
     */
    public static void ClipboardUse(String msg, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with msg.
        cmb.setText(msg);
    }

    /**
     * 获取WebView请求头
     */
    public static Map<String, String> getWebViewHeader(LoginedUser loginedUser) {
        // wkver and app are always sent; userId only when a user is given.
        Map<String, String> heades = new HashMap<>();
        heades.put("wkver", AppConstants.appVersion);
        heades.put("app", AreaPackageConfig.getAreaType());
        if (loginedUser != null) {
            heades.put("userId", loginedUser.getUserId());
        }
        return heades;
    }

    /**
     * 检查网络状况
     */
    public static boolean checkNetWork() {
        // Uses the application context, so it can be called without an activity; when offline it
        // shows a toast and returns false.
        if (!ContextUtils.hasNetwork(AppApplication.getApplication())) {
            ToastUtils.displayTextShort(AppApplication.getApplication(), "网络不可用，请检查网络设置");
            return false;
        }
        return true;
    }

    /**
     * 匹配手机号是否正确
     */
    public static boolean matchPhone(String phone) {
        // matches() must cover the whole string: a leading 1, one or more digits from 3 to 8, then
        // exactly nine digits. For 13812345678 the run is 3 and the nine digits are 812345678.
        Pattern pattern = Pattern.compile("^[1][3-8]+\\d{9}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
}
