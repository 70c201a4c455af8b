/*
 * Base activity that registers each instance with ActivityManager in onCreate and removes it in
 * onDestroy, and forwards resume and pause to MobclickAgent. The back key is mapped to
 * onBackPress, which subclasses can override. The logged-in user is kept in a static volatile
 * field that every activity shares; it is set through setLoginedUser or loaded lazily from
 * ApplicationConfigHelper on first read. Each instance also holds its own PreferenceModel and can
 * supply a password input filter.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.app.AnActivity;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * anandroid activity base
 */
public class BaseActivity2 extends AnActivity {

    /** 登录用户信息 */
    private static volatile LoginedUser loginedUser;

    /** 是否在后台 */
    protected static volatile boolean runInBackground = false;

    /**
     * Created in onCreate; getPreferenceModel creates it again if it is read while still null.
     */
    private PreferenceModel preferenceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加入到activity管理器
        ActivityManager.addActivity(this);
       preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
       MobclickAgent.onResume(this);
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    


    /**
     * Only the back key is handled, and returning true consumes it. Other keys return false
     * without calling super.onKeyDown, so the superclass never sees them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            flag = true;
        }
        return flag;
    }

    /**
     * Default back handling just finishes the activity; subclasses override this to add a confirm
     * step or route it elsewhere.
     */
    protected void onBackPress() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from ActivityManager before super.onDestroy, so the manager
        // stops tracking it before the framework tears it down.
        LogUtils.debug("debug.out", getClass().getName() + " onDestroy");
        // 从activity管理器中移除此activity
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
    
    /**
     * 设置登录用户信息
     * 
     * @param loginedUser
     */
    public static void setLoginedUser(LoginedUser loginedUser) {
        BaseActivity2.loginedUser = loginedUser;
    }
    
    /**
     * 获取登录用户信息
     */
    protected LoginedUser getLoginedUser() {
        // Lazy load. Because the field is static, one load serves all activities. If the helper
        // returns null, the load is tried again on the next call.
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        return loginedUser;
    }
    
    /**
     * 获取SharedPreference 模块
     */
    protected PreferenceModel getPreferenceModel() {
        if (preferenceModel == null) {
            preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        }
        return preferenceModel;
    }
    
    /**
     * 设置密码输入并进行过滤
     */
    protected InputFilter[] getPasswordInputFilter() {
        InputFilter[] filters = new InputFilter[] { new InputFilter() {

            // Builds a new string holding only the characters in source[start, end) with codes 33
            // to 126. For example, typing "a b中" yields "ab", and input with no allowed characters
            // yields an empty string, which rejects the edit.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //只允许可见的ASCII字符（'!'到'~'）
                String afterProc = new String();
                for (int i = start; i < end; i++) {
                    char ch = source.charAt(i);
                    if ((ch >= 33 && ch <= 126)) {
                        afterProc += ch;
                    }
                   
                }
                return afterProc;
            }
        } };

        return filters;
    }
    

}
