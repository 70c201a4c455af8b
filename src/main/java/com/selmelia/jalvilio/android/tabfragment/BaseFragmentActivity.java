/*
 * Holds the logged-in user for the whole process, keeps a binding to the message service while the
 * activity lives, and opens study apps by code or by id. onCreate registers the activity with
 * ActivityManager and binds MsgClientService. onDestroy unbinds unless a subclass cleared
 * isNeedUnBind, then deregisters. msgClientService is therefore only usable after the asynchronous
 * connection arrives. startApp and startAppNewVer send a non-empty app code to startLocalApp;
 * otherwise they look up the user's app record and hand it to startOutApp. startOutApp builds the
 * URL with appendParam and picks web view, browser or installed package by the record's init type.
 * The NoticeDB, preference, skin and notification helpers are created lazily on first use.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.enums.OfficeDocPushEnum;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.model.UserLogModel;
import com.selmelia.jalvilio.android.service.MsgClientService;
import com.selmelia.jalvilio.android.tabfragment.call.CallFragmentActivity;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.workFragment.WorkDispatchActivity;
import com.selmelia.jalvilio.android.workFragment.WorkMainActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * Base of the tab hosts (MainActivity, WorkMainActivity, AttendanceMainActivity): the logged-in user,
 * the message service binding, and the launching of the study apps the tabs list.
 */
public class BaseFragmentActivity extends CallFragmentActivity {

    private static final String TAG = "BaseFragmentActivity";

    /** 登录用户信息 */
    private static volatile LoginedUser loginedUser;

    /**
     * Tied to one user id; created on first getNoticeDB call and replaced by updateNoticeDB when
     * the logged-in user changes.
     */
    private NoticeDB noticeDB;

    /**
     * Created with the constructing thread's looper, which for an activity is the main thread, so
     * runnables posted here run on the UI thread.
     */
    protected Handler handler = new Handler();

    /** 销毁时是否解除与消息服务的绑定 */
    protected boolean isNeedUnBind = true;

    private PreferenceModel preferenceModel;

    private SkinChooseUtil skinChooseUtil;

    private NotificationManager notificationManager;

    /**
     * Non-null only between onServiceConnected with the local MBinder and onServiceDisconnected;
     * while null, sendForResp returns null.
     */
    private MsgClientService msgClientService;

    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        // Kept in a field because unbindService in onDestroy must receive the same instance that
        // was passed to bindService.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                msgClientService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // 只认本进程消息服务的binder
                if (service instanceof MsgClientService.MBinder) {
                    msgClientService = ((MsgClientService.MBinder) service).getService();
                }
            }
        };
        // Binding is asynchronous: msgClientService stays null until the callback above runs, even
        // though the service is started here if needed.
        bindService(new Intent(this, MsgClientService.class), serviceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // A subclass that sets isNeedUnBind to false keeps the binding alive past this activity;
        // the null check covers a connection already cleared below.
        if (isNeedUnBind && serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceConnection = null;
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the default handling never runs; subclasses choose the
        // behaviour through onBackPress, whose default just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键，子类覆盖
     */
    protected void onBackPress() {
        finish();
    }

    /**
     * 设置登录用户信息
     */
    public static void setLoginedUser(LoginedUser loginedUser) {
        // Static, so every instance in the process sees the user set at login until it is
        // replaced.
        BaseFragmentActivity.loginedUser = loginedUser;
    }

    /**
     * 获取登录用户信息，本进程没有设置过时取最后登录的用户
     */
    public LoginedUser getLoginedUser() {
        // Falls back to the last logged-in user from configuration; the result can still be null,
        // which updateNoticeDB and logDownload check for.
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        return loginedUser;
    }

    public NoticeDB getNoticeDB() {
        if (noticeDB == null) {
            updateNoticeDB();
        }
        return noticeDB;
    }

    /**
     * 按当前登录用户重建NoticeDB
     */
    public void updateNoticeDB() {
        LoginedUser user = getLoginedUser();
        // With no user the notice DB is opened under an empty user id.
        noticeDB = new NoticeDB(AppApplication.getApplication(), user == null ? "" : user.getUserId());
    }

    public SkinChooseUtil getSkinChooseUtil() {
        if (skinChooseUtil == null) {
            skinChooseUtil = new SkinChooseUtil(this);
        }
        return skinChooseUtil;
    }

    public PreferenceModel getPreferenceModel() {
        if (preferenceModel == null) {
            // Built from the application context, not this activity, so it is not tied to this
            // activity's lifetime.
            preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        }
        return preferenceModel;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void cancelAllNotification() {
        getNotificationManager().cancelAll();
    }

    /**
     * 通过消息服务发送并等待回应；服务未绑定或未登录时返回null
     */
    public AbstractMessage sendForResp(String toUserName, String messageId, AbstractMessage message, long timeout)
            throws TimeoutException {
        // Three cases return null rather than throw: the service is not connected, the message is
        // null, or the service has no client. The log records which of the first two held. Only a
        // TimeoutException from the client reaches the caller.
        if (msgClientService == null || message == null || msgClientService.getMsgClient() == null) {
            LogUtils.error(TAG, "sendForResp:" + (msgClientService == null) + ":" + (message == null));
            return null;
        }
        return msgClientService.getMsgClient().sendMessage2WaitResponse(toUserName, messageId, message, timeout);
    }

    /**
     * 按应用id打开学习应用（本地应用或外部应用）
     */
    public void startApp(Context mContext, String appId, String appCode, String param, Map<String, Object> jsonObject,
            Bundle extras) {
        // A non-empty appCode wins: the built-in app opens, and appId, param and extras are not
        // used on that path.
        if (!Validators.isEmpty(appCode)) {
            startLocalApp(appCode);
            return;
        }
        // App records are stored per user, so the lookup needs both the user id and the app id; a
        // missing record only shows a toast.
        StudyBaoFast fast = DBManager.getStudyBaoFastDao().findApp(getLoginedUser().getUserId(), appId);
        if (fast == null) {
            ToastUtils.displayTextShort(mContext, "应用不存在");
            return;
        }
        // The area id is never added on this path, because isAddAreaId is passed as false.
        startOutApp(new UserLogModel(getLoginedUser().getWebsiteConfig()), fast, false, param, extras);
    }

    /**
     * 新版打开应用：jumpDirectly 时不经过应用说明页
     */
    public void startAppNewVer(Context mContext, String appId, String appCode, String param, Bundle extras,
            boolean jumpDirectly) {
        if (!Validators.isEmpty(appCode)) {
            startLocalApp(appCode);
            return;
        }
        StudyBaoFast fast = DBManager.getStudyBaoFastDao().findApp(getLoginedUser().getUserId(), appId);
        if (fast == null) {
            ToastUtils.displayTextShort(mContext, "应用不存在");
            return;
        }
        // Unless jumpDirectly is set, an app with an info page shows that page, with appId
        // appended, instead of launching; an app without one launches straight away.
        if (!jumpDirectly && !Validators.isEmpty(fast.getInfoUrl())) {
            CommonWebViewActivity.showWebViewPageByUrl(mContext, appendParam(fast.getInfoUrl(), "appId", appId));
            return;
        }
        startOutApp(new UserLogModel(getLoginedUser().getWebsiteConfig()), fast, false, param, extras);
    }

    /**
     * 打开内置应用：在线作业、口语作业、公文（W04 发文，W05 收文），其余是先声英语的模块
     */
    public void startLocalApp(String appCode) {
        LoginedUser user = getLoginedUser();
        Intent intent = new Intent();
        // The homework codes are exact matches and are tested first; after them W04 and W05 are
        // prefix tests, so any longer code with those prefixes is caught. Every other code goes to
        // XSYYActivity.
        if (AppTypeEnum.ZXZY.getCode().equals(appCode) || AppTypeEnum.KYZY.getCode().equals(appCode)) {
            // Replaces the empty intent; the boolean selects spoken homework for the KYZY code and
            // online homework for ZXZY.
            intent = BaseActivity.getHomeworkIntent(this, user, AppTypeEnum.KYZY.getCode().equals(appCode));
        } else if (appCode.startsWith("W04")) {
            intent.setClass(this, WorkDispatchActivity.class);
        } else if (appCode.startsWith("W05")) {
            // Example: appCode "W05" has length 3 and gets all five office-doc sub-apps, while
            // "W05" followed by more characters is passed as the only sub-app.
            intent.setClass(this, WorkMainActivity.class);
            // 收文应用打开全部子应用，子应用编码只打开它自己
            if (appCode.length() > 3) {
                intent.putExtra("subApps", new String[] { appCode });
            } else {
                intent.putExtra("subApps", new String[] { OfficeDocPushEnum.OFFICE_DOC_SUPERVISE.getValue(),
                        OfficeDocPushEnum.OFFICE_DOC_READ.getValue(), OfficeDocPushEnum.OFFICE_DOC_SIGN.getValue(),
                        OfficeDocPushEnum.OFFICE_DOC_FORWARD.getValue(), OfficeDocPushEnum.OFFICE_DOC_CIRCULATION.getValue() });
            }
        } else {
            intent.setClass(this, XSYYActivity.class);
            intent.putExtra(XSYYActivity.PARAM_APP_CODE, appCode);
        }
        startActivity(intent);
    }

    /**
     * 打开外部应用：0 应用内网页，1 系统浏览器，2 已安装的应用（未安装时去下载）
     */
    public void startOutApp(UserLogModel log, StudyBaoFast studyBaoFast, boolean isAddAreaId) {
        startOutApp(log, studyBaoFast, isAddAreaId, null, null);
    }

    private void startOutApp(UserLogModel log, StudyBaoFast fast, boolean isAddAreaId, String param, Bundle extras) {
        // The version check comes first; if the current release is listed, nothing is built or
        // launched.
        if (!isSupport(fast.getUnSupportSystemVersion())) {
            ToastUtils.displayTextShort(this, "该应用不支持当前系统版本");
            return;
        }
        LoginedUser user = getLoginedUser();
        String url = fast.getAppUrl();
        // userId, mapType and optionally areaId are URL-encoded, while the app's fixed value and
        // the caller's param are appended raw. Each is joined with "?" if the URL has none yet,
        // otherwise "&". Example: "a/b" with user u1, mapType 2, fixed value "x=1" and param "p=2"
        // becomes "a/b?userId=u1&mapType=2&x=1&p=2".
        if (!Validators.isEmpty(url)) {
            url = appendParam(url, "userId", user.getUserId());
            url = appendParam(url, "mapType", String.valueOf(user.getMapType()));
            if (isAddAreaId) {
                url = appendParam(url, "areaId", user.getRegionId());
            }
            if (!Validators.isEmpty(fast.getAppFixedValue())) {
                url = url + (url.contains("?") ? "&" : "?") + fast.getAppFixedValue();
            }
            if (!Validators.isEmpty(param)) {
                url = url + (url.contains("?") ? "&" : "?") + param;
            }
        }
        // Init type 1 opens the system browser and type 2 an installed package; any other value,
        // including 0, opens the in-app web view. With an empty URL, type 1 and the default do
        // nothing.
        switch (fast.getInitType()) {
        case 1:
            if (!Validators.isEmpty(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            break;
        case 2:
            // An empty package name is handled like an app that is not installed; the launch
            // intent is also null when the package has no launchable activity.
            Intent launch = Validators.isEmpty(fast.getAppPackage()) ? null
                    : getPackageManager().getLaunchIntentForPackage(fast.getAppPackage());
            if (launch != null) {
                launch.putExtra("userId", user.getUserId());
                launch.putExtra("loginParam", fast.getLoginParam());
                if (extras != null) {
                    // Added after userId and loginParam, so matching keys in the caller's extras
                    // overwrite those two values.
                    launch.putExtras(extras);
                }
                startActivity(launch);
            } else if (!Validators.isEmpty(fast.getDownloadUrl())) {
                // A download is logged only when falling back to the download URL, not on a normal
                // launch.
                logDownload(log, fast);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fast.getDownloadUrl())));
            } else {
                ToastUtils.displayTextShort(this, "应用未安装");
            }
            break;
        default:
            if (!Validators.isEmpty(url)) {
                // The caller's bundle is passed on as is; a new one is made only when none was
                // given.
                Bundle bundle = extras == null ? new Bundle() : extras;
                CommonWebViewActivity.showWebViewPageByUrl(this, url, bundle, true);
            }
            break;
        }
    }

    /**
     * 记录应用下载
     */
    public void logDownload(UserLogModel log, StudyBaoFast studyBaoFast) {
        LoginedUser user = getLoginedUser();
        // Nothing is logged when either the log model or the user is missing.
        if (log != null && user != null) {
            log.logDownload(user.getTicket(), user.getUserId(), studyBaoFast.getAppId());
        }
    }

    /**
     * 今天是否已签到
     */
    public boolean isSignFlag() {
        // The key is per user, "last_sign_date" plus the user id, and defaults to "". The stored
        // date must use the same date2StringByDay format as today's date for the comparison to
        // succeed.
        String lastSignDate = (String) getPreferenceModel().getSystemProperties(
                "last_sign_date" + getLoginedUser().getUserId(), "", Types.STRING);
        return DateUtils.date2StringByDay(new Date()).equals(lastSignDate);
    }

    /**
     * 未读的新朋友请求数
     */
    public int getContactNewFriendNum() {
        return DBManager.getNewFriendDao().findUnreadCount(getLoginedUser().getUserId(), 0);
    }

    /**
     * 给url加一个参数（值做URL编码）
     */
    public String appendParam(String url, String key, String value) {
        // A null or empty URL comes back unchanged, so apps without a URL never gain parameters.
        if (Validators.isEmpty(url)) {
            return url;
        }
        // A null value becomes empty, giving "key=".
        String encoded = value == null ? "" : value;
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the value is appended unencoded.
            LogUtils.error(TAG, "appendParam", e);
        }
        // Example: ("a/b?x=1", "name", "a b") gives "a/b?x=1&name=a+b", since URLEncoder turns a
        // space into "+".
        return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
    }

    /**
     * Parameters follow the map's iteration order; a null map returns the URL unchanged.
     */
    public String appendParams(String url, Map<String, String> params) {
        String result = url;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result = appendParam(result, entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * 当前系统版本是否不在应用声明的不支持版本（逗号分隔）里
     */
    public boolean isSupport(String unSupportSystemVersion) {
        // Each entry is trimmed and compared exactly with Build.VERSION.RELEASE. Example: "4.4,
        // 5.0" on release "5.0" returns false, but an entry "5" does not match "5.0".
        if (Validators.isEmpty(unSupportSystemVersion)) {
            return true;
        }
        for (String version : unSupportSystemVersion.split(",")) {
            if (version.trim().equals(Build.VERSION.RELEASE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读assets里的图片（如皮肤 skin/type1/tab_sel.png），没有时返回null
     */
    public Drawable getDrawable(String assetPath) {
        // An overload taking an asset path, not the platform's resource-id getDrawable. A missing
        // or undecodable asset is logged and yields null, and the stream is closed in every case.
        InputStream in = null;
        try {
            in = getAssets().open(assetPath);
            return new BitmapDrawable(getResources(), in);
        } catch (Exception e) {
            LogUtils.debug(TAG, "no asset " + assetPath);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.error(TAG, "getDrawable", e);
                }
            }
        }
    }

    public void setViewBackgroundDrawable(View view, Drawable drawable) {
        // A null view or drawable is ignored, leaving the current background in place.
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }
}
