/*
 * Logs a user in against the server named by WebsiteConfig and turns a successful single-identity
 * reply into a LoginedUser. login() posts the credentials and waits for the reply. When the reply
 * reports more than one identity it returns a list of SelectUserDto choices and stores nothing.
 * Otherwise it builds the user, writes it to preferences, the class database and the static state
 * of both activity base classes, then starts three asynchronous requests: push binding, school
 * notice authority and the remark list. cpLogin is a separate static request that only extracts a
 * sequence and password.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.meizu.cloud.pushsdk.PushManager;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.NameRemark;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.enums.PushModuleEnum;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.BaseFragmentActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.ChatUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.OSUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    private static final String TAG = LoginModel.class.getName();

    private final Context context;
    private final WebsiteConfig websiteConfig;
    private final LoginUser loginUser;
    /**
     * When true, each failure branch of login() posts an alert through AlertDialogUtils and
     * handler. When false, failures appear only in the returned Results.
     */
    private final boolean needAlert;
    /**
     * Read only by login(). When true, the login mode decides whether credentials or a verify code
     * are sent. When false, both credential fields are sent whatever the mode.
     */
    private boolean manualLogin;
    /**
     * Passed to AlertDialogUtils.displayAlert2Handler for every failure alert raised by login().
     */
    private final Handler handler;

    public LoginModel(Context context, WebsiteConfig websiteConfig, LoginUser loginUser, boolean needAlert, boolean manualLogin, Handler handler) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
        this.manualLogin=manualLogin;
        this.handler = handler;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    /**
     * 获取auth
     */
    private String getEtohAuth(boolean isLoginModelNull) {
        // Builds one of two credential encodings from loginUser. With true, it returns an MD5
        // digest of username, password and a fixed suffix, joined in that order with no separator.
        // With false, it returns the password encrypted with a fixed key. If encryption throws,
        // the trace is printed and the empty initial value is returned.
        String password = "";
        if (isLoginModelNull) {
            StringBuffer bf = new StringBuffer();
            bf.append(loginUser.getUsername()).append(loginUser.getPassword()).append("SALT_PLACEHOLDER");
            password = SecurityUtils.encodeByMD5(bf.toString());
        }
        else {
            try {
                password = SecurityUtils.encrypt(loginUser.getPassword(), "AES_KEY_PLACEHOLDER");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return password;
    }

    /**
     * 登录请求
     */
    public Results login() {
        // retStr stays null if the POST throws, and a null reply leads to the connection-failure
        // branch at the end of the method.
        String retStr = null;
        String netType = NetWorkUtils.getNetType(context);
        String url = websiteConfig.getEtohUrl() + "/user/login.htm";
        Map<String, String> map = new HashMap<String, String>();
        //登录方式(0:用户口令验证登录，1：授权码登录)

        int loginMode=loginUser.getLoginMode();
        map.put("userName", loginUser.getUsername());
        // Manual login in mode 0 sends both the MD5 auth and the encrypted password. Manual login
        // in any other mode sends only the verify code. Automatic login always sends both
        // credential fields, even when loginMode is 1.
        if(manualLogin){
            if(loginMode==0) {
                map.put("auth", getEtohAuth(true));
                map.put("enpwd", getEtohAuth(false));
            }else {
                map.put("verifyCode",loginUser.getAuthCode());
            }
        }else {
            map.put("auth", getEtohAuth(true));
            map.put("enpwd", getEtohAuth(false));
        }

        // The raw mode goes out as text, so mode 1 is sent as "1", whichever credential fields
        // were chosen above.
        map.put("loginType", loginMode+"");
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("netType", netType);


        try {
            retStr = HttpUtils.requestURLPost(url, map, "");
        }
        catch (Exception e) {
            // The exception is written to the error log and swallowed, leaving retStr null.
            FileUtils.saveErrorLog("LOGIN", e, context);
            LogUtils.error(TAG, "登录失败", e);
        }

        Results result;
        // A null or empty reply skips all parsing and goes to the final else. That branch is the
        // only one that sets setFailure(true), which marks a connection failure apart from a
        // server rejection.
        if (!Validators.isEmpty(retStr)) {
            try {
                JSONObject obj = new JSONObject(retStr);
                // getString throws JSONException when success is absent, so a reply without it
                // lands in the catch below as a malformed reply.
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    //返回用户身份集合
                    int userNum = JsonUtils.getInt(obj, "userNum");
                    if (userNum > 1) {
                        ArrayList<SelectUserDto> sUserList = new ArrayList<SelectUserDto>();
                        JSONArray moreUser = JsonUtils.getJSONArray(obj, "moreUserList");
                        // A missing moreUserList still yields success, carrying an empty list.
                        if (moreUser != null) {
                            for (int i = 0; i < moreUser.length(); i++) {
                                SelectUserDto sUser = new SelectUserDto();
                                JSONObject user = (JSONObject) moreUser.get(i);
                                sUser.setSequence(JsonUtils.getInt(user, "sequence"));
                                String pwd = JsonUtils.getString(user, "password");
                                String password = "";
                                try {
                                    // A decryption failure leaves this identity's password empty
                                    // instead of stopping the loop.
                                    password = SecurityUtils.decrypt(pwd, "AES_KEY_PLACEHOLDER");
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                sUser.setPassword(password);
                                sUser.setPasswordSet(JsonUtils.getInt(user, "passwordSet"));

                                sUser.setUserType(UserType.valueOf(JsonUtils.getInt(user, "ownerType")));
                                sUser.setRealName(JsonUtils.getString(user, "realName"));
                                sUser.setUserId(JsonUtils.getString(user, "userId"));
                                sUser.setIconUrl(JsonUtils.getString(user, "avatarUrl"));
                                sUser.setIsSync(JsonUtils.getInt(user, "isSync"));
                                sUserList.add(sUser);
                            }
                        }
                        result = new Results(true, null, sUserList);
                    } else {
                        // Any userNum not above 1 takes the single-user path.
                        String userId = JsonUtils.getString(obj, "userId");
                        String username = JsonUtils.getString(obj, "userName");
                        boolean signed = JsonUtils.getBoolean(obj, "signInToday");
                        // ownerType arrives as a string and must parse as an integer. A
                        // NumberFormatException is not a JSONException, so the catch below does
                        // not handle it.
                        int userType = Integer.valueOf(JsonUtils.getString(obj, "ownerType"));
                        String ticket = JsonUtils.getString(obj, "ticket");// 获取ticket
                        String phone = JsonUtils.getString(obj, "phone");
                        String szxyUserName = JsonUtils.getString(obj, "szxyUsername");
                        String oaApiDomain = JsonUtils.getString(obj, "oaApiDomain");
                        String syncUserId = JsonUtils.getString(obj, "syncUserId");
                        PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
                        // The last login user id is written before any further parsing, so it
                        // stays stored even if a later step throws.
                        preferenceModel.saveSystemProperties("jalvilio.last.login.user.id", userId, Types.STRING);
                        // last sign date key 按照 userId 区分
                        if (signed) {
                            preferenceModel.saveSystemProperties("last_sign_date" + userId, DateUtils.date2StringByDay(new Date()),
                                    Types.STRING);
                        }

                        LoginedUser loginedUser = new LoginedUser();
                        loginedUser.setUsername(username);
                        String pwd = JsonUtils.getString(obj, "password");
                        String password = "";
                        try {
                            // This decrypted password is also the object of the Results returned
                            // to the caller below. A decryption failure returns an empty string
                            // there.
                            password = SecurityUtils.decrypt(pwd, "AES_KEY_PLACEHOLDER");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        loginedUser.setPassword(password);

                        loginedUser.setPasswordSet(JsonUtils.getInt(obj, "passwordSet"));

                        loginedUser.setTicket(ticket);
                        loginedUser.setUserId(userId);
                        loginedUser.setPhone(phone);
                        loginedUser.setSzxyUserName(szxyUserName);

                        loginedUser.setHeadIcon(JsonUtils.getString(obj, "userIcon"));
                        loginedUser.setLevel(JsonUtils.getInt(obj, "level"));
                        loginedUser.setNickName(JsonUtils.getString(obj, "nickName"));
                        loginedUser.setSexName(JsonUtils.getString(obj, "sexName"));
                        loginedUser.setUserType(UserType.valueOf(userType));
                        loginedUser.setWebsiteConfig(websiteConfig);
                        loginedUser.setSequence(JsonUtils.getString(obj, "sequence"));
                        loginedUser.setSchoolId(JsonUtils.getString(obj, "schoolId"));
                        loginedUser.setSchoolName(JsonUtils.getString(obj, "schoolName"));
                        loginedUser.setCoverImageUrl(JsonUtils.getString(obj, "coverPicPath"));

                        loginedUser.setDataOption(JsonUtils.getInt(obj, "dataOption"));
                        loginedUser.setScoreRankEnable(JsonUtils.getInt(obj, "scoreRankEnable"));
                        loginedUser.setUnitType(JsonUtils.getInt(obj, "unitType"));
                        loginedUser.setUnderOption(JsonUtils.getInt(obj, "underOption"));

                        loginedUser.setLogoPath(JsonUtils.getString(obj, "logoPath"));
                        loginedUser.setOpenAttendance(JsonUtils.getInt(obj, "openAttendance"));
                        loginedUser.setSmsEnable(JsonUtils.getInt(obj, "smsEnable"));
                        loginedUser.setSetType(0);
                        loginedUser.setShortName(JsonUtils.getString(obj, "shortName"));

                        // Called with true as the fallback value for jxhdEnable.
                        loginedUser.setJxhdEnable(JsonUtils.getBoolean(obj, "jxhdEnable", true));

                        LogUtils.info("info.out", "家校业务是否开启：" + loginedUser.isJxhdEnable());

                        // Classes are attached to the user and also saved to the database under
                        // userId. An empty groupInfos array still calls addOrModifyClazz, with an
                        // empty array.
                        if (obj.has("groupInfos")) {
                            JSONArray groupInfos = obj.getJSONArray("groupInfos");
                            ArrayList<Clazz> clazzList = getClazzListForJson(groupInfos, userId);
                            loginedUser.setClassList(clazzList);
                            DBManager.getClazzDaoAdapter().addOrModifyClazz(userId, clazzList.toArray(new Clazz[clazzList.size()]));
                        }

                        // Each department becomes a contact element whose view name is the
                        // department's schoolName.
                        if (obj.has("deptList")) {
                            JSONArray deptList = obj.getJSONArray("deptList");
                            ArrayList<SchoolContactElement> schoolContactList = new ArrayList<SchoolContactElement>();
                            for (int i = 0; i < deptList.length(); i++) {
                                JSONObject dept = deptList.getJSONObject(i);
                                SchoolContactElement sce = new SchoolContactElement();
                                sce.setDeptId(JsonUtils.getString(dept, "deptId"));
                                sce.setSchoolId(JsonUtils.getString(dept, "schoolId"));
                                sce.setViewName(JsonUtils.getString(dept, "schoolName"));
                                schoolContactList.add(sce);
                            }
                            loginedUser.setSchoolContactList(schoolContactList);
                        }

                        // Each child becomes a Student whose id is the child's userId.
                        if (obj.has("chilList")) {
                            JSONArray chilList = obj.getJSONArray("chilList");
                            ArrayList<Student> studentList = new ArrayList<Student>();
                            for (int i = 0; i < chilList.length(); i++) {
                                JSONObject child = chilList.getJSONObject(i);
                                Student stu = new Student();
                                stu.setName(JsonUtils.getString(child, "realName"));
                                stu.setId(JsonUtils.getString(child, "userId"));
                                stu.setCardNumber(JsonUtils.getString(child, "cardNumber"));
                                studentList.add(stu);
                            }
                            loginedUser.setChildList(studentList);
                        }
                        loginedUser.setMapType(JsonUtils.getInt(obj, "mapType"));
                        loginedUser.setLogin(true);

                        loginedUser.setOaApiDomain(oaApiDomain);
                        // A null syncUserId is turned into an empty string, so the skin test below
                        // only needs emptiness checks.
                        if (Validators.isEmpty(syncUserId)) {
                            syncUserId = "";
                        }
                        loginedUser.setSyncUserId(syncUserId);
                        // Only a teacher who has both a sync user id and an OA API domain gets the
                        // blue skin. A teacher with a syncUserId but an empty oaApiDomain gets the
                        // default skin.
                        if (loginedUser.getUserType() == UserType.TEACHER && !Validators.isEmpty(loginedUser.getSyncUserId())
                                && !Validators.isEmpty(loginedUser.getOaApiDomain())) {
                            loginedUser.setSkinType(LoginedUser.SKIN_BLUE);
                        }
                        else {
                            loginedUser.setSkinType(LoginedUser.SKIN_DEFAULT);
                        }

                        // The user is published to the config helper and both base classes before
                        // the follow-up requests start. updateNoticeDB runs after
                        // BaseActivity.setLoginedUser, so it sees the new user.
                        ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                        BaseActivity.setLoginedUser(loginedUser);
                        BaseActivity.updateNoticeDB();
                        BaseFragmentActivity.setLoginedUser(loginedUser);
                        // Push binding may return early without any request, depending on the ROM
                        // type.
                        initWithApiKey(loginedUser);
                        // The result is built before the two requests below start. Those requests
                        // report only through their own callbacks and never change this result.
                        result = new Results(true, null, loginedUser.getPassword());

                        // 获取学校通知权限
                        requestSchoolNoticeAuth(loginedUser);
                        // 获取所有备注
                        requestAllRemark(loginedUser);
                    }

                } else {
                    String error = obj.getString("message");
                    // Only the text after the first colon is kept. For example, "E101:wrong
                    // password" becomes "wrong password". With no colon, indexOf returns -1 and
                    // the whole message is kept. A missing message key throws and is handled by
                    // the catch below.
                    String errorMessage = error.substring(error.indexOf(":") + 1, error.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", errorMessage, "确定", handler);
                    }
                    result = new Results(false, errorMessage, null);
                }
            }
            catch (JSONException e) {
                // Any JSONException ends here with an empty message and no failure flag. This
                // includes a missing key or a non-object element in groupInfos, deptList or
                // chilList. Preference and database writes made before the error are not undone.
                LogUtils.error("error.out", e);
                FileUtils.saveErrorLog("LOGIN", e, context);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器返回信息错误", "确定", handler);
                }
                result = new Results(false, "", null);
            }
        }
        else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }

            result = new Results(false, null, null);
            result.setFailure(true);
        }

        return result;
    }

    /**
     * Fetches the user's school notice authority in the background and caches the raw JSON in the
     * per-user NoticeDB under school.notice.auth. An empty reply or a failed request removes the
     * key, so no earlier authority is left behind.
     */
    private void requestSchoolNoticeAuth(final LoginedUser loginedUser) {
        final NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());

        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                String jsonStr = (String) result.getObject();
                // The cast to String means the data callback below must yield the authority as a
                // JSON string, or null or empty when there is none.
                if (Validators.isEmpty(jsonStr)) {
                    noticeDB.removeKey("school.notice.auth");
                }
                else {
                    noticeDB.setStringValue("school.notice.auth", jsonStr);
                    // The row for writers is added only after the authority has been cached.
                    addNoticeRowForWriter(loginedUser, jsonStr);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                noticeDB.removeKey("school.notice.auth");
            }

        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws com.alibaba.fastjson.JSONException {
                return JsonEntityUtils.getSchoolNoticeAuth(jSONObject);
            }
        });

        // Params are passed in position order: ticket, URL, then the form fields. All three tasks
        // in this class use this same order.
        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeAuth.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("schoolId", loginedUser.getSchoolId());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * 能写通知的用户（有 NoticeAuthEnum.WRITE）从消息列表的学校通知一项进通知页写通知：没有这一项时加上
     */
    private void addNoticeRowForWriter(LoginedUser loginedUser, String authJson) {
        // authJson is parsed as an array of objects, each carrying an authType. The first entry
        // equal to WRITE's value adds one NOTICE row keyed by school id and titled with the school
        // name, then the method returns. Duplicate WRITE entries therefore add at most one row,
        // and an array without WRITE adds nothing.
        com.alibaba.fastjson.JSONArray auths = com.alibaba.fastjson.JSON.parseArray(authJson);
        for (int i = 0; i < auths.size(); i++) {
            if (NoticeAuthEnum.WRITE.getValue().equals(auths.getJSONObject(i).getString("authType"))) {
                HomePageMsg row = new HomePageMsg(loginedUser.getUserId(), NewMsgTypeEnum.NOTICE,
                        loginedUser.getSchoolId(), new Date());
                row.setTitle(loginedUser.getSchoolName());
                // The broadcast is sent only when addHomePageMsgList reports that it added the
                // row.
                if (DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(row)) {
                    context.sendBroadcast(new Intent(ChatUtils.NOTIFICATION_BROADCAST));
                }
                return;
            }
        }
    }

    /**
     * Syncs name remarks by change time. It sends the remark_modify_time stored in the per-user
     * NoticeDB and batch-adds the returned list under the user id. A failed request does nothing,
     * so the stored remarks stay as they were.
     */
    private void requestAllRemark(final LoginedUser loginedUser) {
        final NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());

        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Results result) {
                // The unchecked cast depends on JsonEntityUtils.getRemarkList, below, producing a
                // List of NameRemark.
                List<NameRemark> list = (List<NameRemark>) result.getObject();
                DBManager.getNameRemarkDao().batchAddRemarkList(loginedUser.getUserId(), list);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {

            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(com.alibaba.fastjson.JSONObject jSONObject) throws com.alibaba.fastjson.JSONException {
                // The per-user NoticeDB is handed to the converter along with the response.
                return JsonEntityUtils.getRemarkList(jSONObject, noticeDB);
            }
        });

        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/remark/remarkList.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        // The stored long is sent as decimal text, so 12345 is sent as "12345".
        paramsMap.put("latestModifyTime", Long.valueOf(noticeDB.getLongValue("remark_modify_time")).toString());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * Static and independent of any instance: it posts params to url, passing two 5000 values to
     * HttpUtils, unlike login(). On success it returns a LoginUser whose username is the reply's
     * sequence and whose password is the reply's password as received, not decrypted. It shows no
     * alert and stores nothing.
     */
    public static Results cpLogin(String url, Map<String, String> params) {
        String retStr = null;
        try {
            retStr = HttpUtils.requestURLPost(url, params, "", 5000, 5000);
        }
        catch (Exception e) {
            LogUtils.error(TAG, "登录失败", e);
        }

        Results result;
        if (!Validators.isEmpty(retStr)) {
            try {
                JSONObject obj = new JSONObject(retStr);
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    LoginUser user = new LoginUser();
                    user.setUsername(JsonUtils.getString(obj, "sequence"));
                    user.setPassword(JsonUtils.getString(obj, "password"));
                    result = new Results(true, null, user);
                }
                else {
                    // The server's code is appended to a fixed message. For example, code 7 gives
                    // "获取账户信息失败，errorCode：7".
                    String errorMsg = "获取账户信息失败，errorCode：" + JsonUtils.getString(obj, "code");
                    result = new Results(false, errorMsg, null);
                }
            }
            catch (JSONException e) {
                // A malformed reply returns the message "failure". An empty reply, handled below,
                // returns a null message and, unlike login(), sets no failure flag.
                result = new Results(false, "failure", null);
            }
        }
        else {
            result = new Results(false, null, null);
        }

        return result;
    }

    /**
     * Converts groupInfos into Clazz objects, each tagged with the logged-in userId. A null or
     * empty array gives an empty list, and getJSONObject throws JSONException for any element that
     * is not an object.
     */
    private ArrayList<Clazz> getClazzListForJson(JSONArray json, String userId) throws JSONException {
        ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
        if (json == null || json.length() == 0) {
            return clazzList;
        }
        for (int i = 0; i < json.length(); i++) {
            Clazz clazz = new Clazz();
            JSONObject o = json.getJSONObject(i);
            clazz.setUserId(userId);
            clazz.setId(JsonUtils.getString(o, "id"));
            clazz.setClazzIconUrl(JsonUtils.getString(o, "logoPath"));
            clazz.setName(JsonUtils.getString(o, "name"));
            clazz.setSchoolName(JsonUtils.getString(o, "schoolName"));
            clazz.setSchoolId(JsonUtils.getString(o, "schoolId"));

            // Subject codes are mapped through SubjectEnum, and codes it does not know are
            // skipped. Two known codes named X and Y plus one unknown code give "X,Y". When
            // subjectCodes is absent, subjectName is never set.
            if (o.has("subjectCodes")) {
                JSONArray subjects = o.getJSONArray("subjectCodes");
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < subjects.length(); j++) {
                    SubjectEnum s = SubjectEnum.get(subjects.getString(j));
                    if (s != null) {
                        sb.append(s.getNameValue()).append(",");
                    }
                }
                // The guard avoids deleting from an empty builder when every code is unknown. In
                // that case subjectName becomes an empty string.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);// 切除最后一个","号
                }
                clazz.setSubjectName(sb.toString());
            }

            clazzList.add(clazz);
        }
        return clazzList;
    }
    // push/bind接口
    private void initWithApiKey(LoginedUser loginedUser) {

        // Registers this device for push. It picks a push client by ROM type, reports that
        // client's id as both puserId and channelId to /push/bind.htm, and sets an alias with the
        // same SDK. On an EMUI ROM it returns before any request is sent.
        BaseHttpTask bindTask = new BaseHttpTask(context, false);
        Params param1 = new Params(loginedUser.getTicket());

        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/push/bind.htm";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("deviceType", "1");
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("pversion", AreaPackageConfig.getAppGetuiPversion());

        // When other push services are not supported, the igexin client is used whatever the ROM.
        boolean isSupportOtherPush= AreaPackageConfig.isSupportOtherPush();
        if(isSupportOtherPush){
            if(OSUtils.getRomType()== OSUtils.ROM_TYPE.MIUI){
                // On MIUI the MiPushClient registration id is reported, and the alias is the user
                // id.
                paramsMap.put("puserId", MiPushClient.getRegId(context));
                paramsMap.put("channelId", MiPushClient.getRegId(context));
                paramsMap.put("pushType", String.valueOf(PushModuleEnum.XIAOMI.getValue()));
                //小米别名设置为userId
                MiPushClient.setAlias(context.getApplicationContext(), loginedUser.getUserId(), null);
            }else if( OSUtils.getRomType()== OSUtils.ROM_TYPE.EMUI){
                //华为机型不做推送绑定
                return;
            }else if(OSUtils.getRomType()== OSUtils.ROM_TYPE.FLYME){
                // On FLYME the Meizu PushManager push id is reported. Its alias is registered with
                // the app id and key from resources.
                paramsMap.put("puserId", PushManager.getPushId(context));
                paramsMap.put("channelId", PushManager.getPushId(context));
                paramsMap.put("pushType", String.valueOf(PushModuleEnum.MEIZU.getValue()));

                //魅族别名注册
                String meiZuAppId = context.getResources().getString(R.string.meiZuAppId);
                String meiZuAppKey = context.getResources().getString(R.string.meiZuAppKey);
                // The Meizu alias is the user's sequence, not the user id used by the other
                // branches.
                PushManager.subScribeAlias(context, meiZuAppId, meiZuAppKey, PushManager.getPushId(context), loginedUser.getSequence());
            }else{
                // Any ROM not matched above falls back to the igexin client, with the user id as
                // alias.
                paramsMap.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(context));
                paramsMap.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(context));
                paramsMap.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));
                com.igexin.sdk.PushManager.getInstance().bindAlias(context, loginedUser.getUserId());

            }
        }else{
            paramsMap.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(context));
            paramsMap.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(context));
            paramsMap.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));
            com.igexin.sdk.PushManager.getInstance().bindAlias(context, loginedUser.getUserId());
        }

        Params param3 = new Params(paramsMap);
        // No callbacks are set on bindTask, so the outcome of the bind request is never checked
        // here.
        bindTask.execute(param1, param2, param3);

    }
}
