/*
 * Serves as a blank white entry screen for a third-party "cp" login. It calls
 * ActivityManager.finishAllActivity, then collects parameters from the launching URI query and the
 * intent extras. On a background thread it posts them to the selected region's cpEntrance.htm
 * endpoint. A success forwards the returned username and password to LoginActivity as an automatic
 * login; a failure shows the server message on the UI thread and closes the screen.
 */
package com.selmelia.jalvilio.android.activity.remote;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.activity.BaseActivity2;
import com.selmelia.jalvilio.android.activity.LoginActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 第三方（cp）登录中转界面
 */
public class HJYActivity extends BaseActivity2 {

    /** 请求参数 */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Region key read from preferences on the worker thread, used to look up the website config.
     */
    private String selectedRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.finishAllActivity();
        super.onCreate(savedInstanceState);
        //设置白色背景
        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        setContentView(view);
        receiveParams();
        // The login request runs off the UI thread, so any UI work it triggers has to go through
        // runOnUiThread, as the failure branch does.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                requestForOwnerUserInfo();
            }
        });

        thread.setName("HJY");
        thread.start();
    }

    private void receiveParams() {

        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameterNames exists only from API 11, so older devices copy just the "cp"
            // parameter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Set<String> paramNames = uri.getQueryParameterNames();
                for (String pName : paramNames) {
                    String pValue = uri.getQueryParameter(pName);
                    params.put(pName, pValue);
                }
            }
            else {
                // 低版本只取cp参数
                params.put("cp", uri.getQueryParameter("cp"));
            }

        }

        // Extras are copied after the URI parameters, so an extra with the same key overrides the
        // URI value. For example, "?cp=a" with an extra cp=b sends cp=b. Bundle.getString gives
        // null for any extra whose value is not a String.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
        }
        else {
            Set<String> paramNames = bundle.keySet();
            for (String pName : paramNames) {
                String pValue = bundle.getString(pName);
                params.put(pName, pValue);
            }
        }
    }

    /**
     * 通过cp登录获取用户信息
     */
    private void requestForOwnerUserInfo() {
        // Falls back to AreaPackageConfig's default region when "jalvilio.selectedRegion" has
        // never been stored.
        selectedRegion = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(),Types.STRING);
        WebsiteConfig websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion);
        
        // The endpoint is the region's etoh URL plus "/cpEntrance.htm".
        String url = websiteConfig.getEtohUrl() + "/cpEntrance.htm";
        Results results = LoginModel.cpLogin(url, params);
        if (results.isSuccess()) {
            LoginUser loginUser = (LoginUser) results.getObject();
            startLogin(loginUser.getUsername(), loginUser.getPassword());
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.displayTextShort(HJYActivity.this, results.getMessage());
                    finish();
                }
            });
        }
    }

    /**
     * Hands the credentials to LoginActivity through extras that flag a cp, automatic login. It
     * then finishes, so back navigation does not return to this blank screen.
     */
    private void startLogin(String userName, String password) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("is.cp.login", true);
        intent.putExtra("is.auto.login", true);
        intent.putExtra("auto.login.username", userName);
        intent.putExtra("auto.login.password", password);
        startActivity(intent);
        finish();
    }

}
