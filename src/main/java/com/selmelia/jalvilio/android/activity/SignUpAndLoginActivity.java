/*
 * Shows the registration-success screen and logs the new account in with the phone number and
 * password passed in the Intent. The website config is the one stored for the region saved in
 * preferences. login hands the LoginModel call to ThreadUtils.schedule. A String result means one
 * account and goes straight to doLogin, while a list of SelectUserDto is saved as JSON and offered
 * in a LoginDialog. Picking an identity there runs a second login with that identity's sequence
 * and password. doLogin stores the credentials, caches the child list for parents and opens
 * MainActivity. The loginModel field is replaced on every attempt.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.LoginDialogListAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LoginUserDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.view.LoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册成功和登录页面
 * 
 */
public class SignUpAndLoginActivity extends BaseActivity2 {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.textView)
    private TextView textView;
    @InjectView(R.id.btnNext)
    private Button btnNext;

    /**
     * Created with the activity and passed to each LoginModel. It is used to post button changes
     * and the identity dialog from the scheduled login work.
     */
    private Handler handler = new Handler();
    private LoginModel loginModel;
    private WebsiteConfig mWebsiteConfig;
    /**
     * Region key, read from "jalvilio.selectedRegion" with the package default. It selects the
     * website config and also keys the stored login user in saveUsernameAndPassword.
     */
    private String selectedRegion;

    private String password;
    private String phoneNum;

    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_student_phone);
        Intent intent = getIntent();
        password = intent.getStringExtra("password");
        phoneNum = intent.getStringExtra("phoneNum");
        selectedRegion = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        // The same config object goes to both the first login and any identity login.
        mWebsiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion);
        initViews();
        initEvents();
    }
    private void initViews() {
        title.setText("注册成功");
        btnNext.setText("进入"+ AreaPackageConfig.getCurrentEnum().getNameValue());
        textView.setText("为了您的账户安全，建议登录后尽快设置密码并完成实名登记");
    }
    
    private void initEvents() {
        btnNext.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                login();
            }
        });
    }

    private void login() {
        showLoginingCover();
        LoginUser loginUser = new LoginUser();
        loginUser.setLoginMode(0);
        loginUser.setUsername(phoneNum);
        loginUser.setPassword(password);
        loginModel = new LoginModel(SignUpAndLoginActivity.this, mWebsiteConfig, loginUser, true, false, handler);
        // 清空掉身份信息
        getPreferenceModel().removeSystemProperties("jalvilio.selectedIdentity");
        ThreadUtils.schedule(new Runnable() {
            public void run() {
                // The cover is hidden here only on failure or in the multi-identity case; the
                // multi-identity path has already hidden it once. On a direct success the button
                // stays disabled and doLogin dismisses the progress dialog.
                if (!isSingleAccount()) {
                    hideLoginingCover();
                }
            }
        });
    }

    /**
     * 显示登录中遮罩
     */
    private void showLoginingCover() {
        // The button change is posted to the handler, while the progress dialog is shown directly
        // by the caller's thread.
        handler.post(new Runnable() {
            public void run() {
                btnNext.setEnabled(false);
            }
        });
        ProgressDialogUtils.instance(SignUpAndLoginActivity.this).show("登录中...");
    }

    private void hideLoginingCover() {
        ProgressDialogUtils.instance(SignUpAndLoginActivity.this).dismiss(SignUpAndLoginActivity.this);
        handler.post(new Runnable() {
            public void run() {
                btnNext.setEnabled(true);
            }
        });
    }

    
    /**
     * Returns true only when login succeeds with a String object. A successful list of identities
     * returns false after queuing the picker, and so does a failed or null result.
     */
    @SuppressWarnings("unchecked")
    private boolean isSingleAccount() {
        boolean result = false;
        // loginModel.login() returns its Results directly, so this method runs inside the Runnable
        // scheduled by login.
        final Results results = loginModel.login();
        if (results.isSuccess() && results.getObject() != null) {
            if (results.getObject() instanceof String) {
                // 直接登录成功
                result = true;
                // The returned String is saved as the password; this local shadows the password
                // field that came from the Intent.
                final String password = (String) results.getObject();
                doLogin(password);
            } else {
                // 是多身份
                final ArrayList<SelectUserDto> sUserList = (ArrayList<SelectUserDto>) results.getObject();
                // With a null or empty list nothing is saved or shown, and login hides the cover
                // because the result is false.
                if (!Validators.isEmpty(sUserList)) {
                    // 初始化身份信息
                    String loginstring = JSON.toJSONString(sUserList, SerializerFeature.DisableCircularReferenceDetect);
                    LogUtils.debug("loginstring", "identity count: " + sUserList.size());
                    getPreferenceModel().saveSystemProperties("jalvilio.selectedIdentity", loginstring, Types.STRING);
                    hideLoginingCover();
                    // The picker is built 100 ms later through the handler; the isFinishing check
                    // skips it if the activity is already closing.
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (SignUpAndLoginActivity.this.isFinishing()) {
                                return;
                            }
                            final LoginDialog dialog = new LoginDialog(SignUpAndLoginActivity.this, R.style.LoginDialog,
                                    sUserList, new LoginDialogListAdapter.MyClickListener() {
                                        @Override
                                        public void click(final SelectUserDto s, LoginDialog dialog) {
                                            LoginUser loginUser = new LoginUser();
                                            loginUser.setLoginMode(0);
                                            // An identity logs in with its sequence number, as a
                                            // decimal string, as the username and its own
                                            // password.
                                            loginUser.setUsername(Integer.toString(s.getSequence()));
                                            loginUser.setPassword(s.getPassword());
                                            loginModel = new LoginModel(SignUpAndLoginActivity.this, mWebsiteConfig,
                                                    loginUser, true, false, handler);
                                            ThreadUtils.schedule(new Runnable() {
                                                public void run() {
                                                    final Results results = loginModel.login();
                                                    // Only a successful identity login reaches doLogin;
                                                    // this callback does not dismiss the dialog itself.
                                                    if (results.isSuccess()) {
                                                        doLogin(s.getPassword());
                                                    }
                                                }
                                            });
                                        }
                                    });
                            // Checked again because the dialog is created in between; showing it
                            // on a finishing activity is avoided.
                            if (!SignUpAndLoginActivity.this.isFinishing()) {
                                dialog.show();
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                // The width is set after show to DisplayUtils.getRealPx(600), with
                                // the other window attributes left as they are.
                                lp.width = DisplayUtils.getRealPx(600);
                                dialog.getWindow().setAttributes(lp);
                            }
                        }
                    }, 100);
                }
            }
        }
        return result;
    }

    /**
     * Saves the credentials, starts the parent-only child-list request, then opens MainActivity
     * without waiting for that request.
     */
    private void doLogin(String password) {
        saveUsernameAndPassword(password);
        LoginedUser loginedUser = getLoginedUser();
        //如果是家长的话，把孩子列表放到缓存里
        if(loginedUser.getUserType() ==UserType.PARENT){
            // The task is posted to the handler, so the "children" cache may be filled after
            // MainActivity has already started.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseHttpTask childrenInfoTask = new BaseHttpTask(SignUpAndLoginActivity.this, false);
                    childrenInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results results) {
                            List<Student> children = (List<Student>) results.getObject();
                            CacheUtils.setObjectToCache("children", children);
                        }
                    });
                    childrenInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject json) throws JSONException {
                            return JsonEntityUtils.getChildrenInfo(json);
                        }
                    });
                    // execute receives, in this order, the user's ticket, the full URL, and the
                    // request parameters holding userId.
                    Params param1 = new Params(loginedUser.getTicket());
                    // The endpoint is built from the logged-in user's own website config, not from
                    // mWebsiteConfig.
                    String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/user/getChildListByUserId.htm";
                    Params param2 = new Params(httpUrl);
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("userId", loginedUser.getUserId());
                    Params param3 = new Params(paramsMap);
                    childrenInfoTask.execute(param1,param2,param3);
                }
            });
        }
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing MainActivity in the task has every activity above it
        // finished. This activity is not finished explicitly here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // The progress dialog is dismissed only after MainActivity has been started.
        ProgressDialogUtils.instance(SignUpAndLoginActivity.this).dismiss(this);
    }

    /**
     * Upserts by region and phone number. For example, after an identity pick the row keeps
     * phoneNum as the username but stores that identity's password, with auto-login on.
     */
    private void saveUsernameAndPassword(String password) {
        LoginUser oldLoginUser = loginUserDaoAdapter.getLoginUser(selectedRegion, phoneNum);
        LoginUser loginUser = new LoginUser();
        loginUser.setRegionId(selectedRegion);
        loginUser.setUsername(phoneNum);
        loginUser.setPassword(password);
        loginUser.setAutoLogin(true);
        loginUser.setLoginMode(0);
        if (oldLoginUser == null) {
            loginUserDaoAdapter.addLoginUser(loginUser);
        } else {
            loginUserDaoAdapter.modifyLoginUser(loginUser);
        }
    }
}
