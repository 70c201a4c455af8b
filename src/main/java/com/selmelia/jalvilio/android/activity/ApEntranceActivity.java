/*
 * Entry screen that another app starts with extras, showing the main background while it decides
 * where to send the user. With type "1" it checks the logged-in user against the user id decrypted
 * from the token extra. It sends the user to LoginActivity when nobody is logged in or the ids
 * differ. For any other type it passes the received intent, extras included, straight to
 * LoginActivity.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.IOException;

/**
 * 应用跳转
 */
public class ApEntranceActivity extends BaseActivity {

    private View view;

    @InjectView(R.id.belowImage)
    private ImageView mainImage;

    /**
     * Copied from the intent extras in init; token and type decide the flow in this screen.
     */
    private String token;
    private String appId;
    private String salt;
    private String securityKey;
    private String objId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 数据统计
        MobclickAgent.setDebugMode(true);
        view = View.inflate(this, R.layout.main, null);
        setContentView(view);
        init();
    }

    private void init() {
        mainImage.setImageResource(AreaPackageConfig.getMainBackground(this));

        Intent intent = getIntent();

        type = intent.getStringExtra("type");
        token = intent.getStringExtra("token");
        appId = intent.getStringExtra("appId");
        salt = intent.getStringExtra("salt");
        securityKey = intent.getStringExtra("securityKey");
        objId = intent.getStringExtra("objId");

        //如果type=1，则校验当前登录用户
        if ("1".equals(type)) {
            intentAppWare();
        }
        else {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void intentAppWare() {
        LoginedUser loginedUser = getLoginedUser();
        // With nobody logged in (an empty user, with no id), the user logs in first.
        if (loginedUser == null || loginedUser.getUserId() == null) {
            // Reuses the incoming intent so its extras reach LoginActivity, unlike the mismatch
            // branch below, which starts it with a fresh intent.
            startActivity(getIntent().setClass(this, LoginActivity.class));
            finish();
        }
        else {
            // Stays null if decryption throws; since the logged-in id is non-null here, the
            // comparison below then fails and the user is sent to log in again.
            String decryptUserId = null;
            try {
                String paramsToken = token;
                decryptUserId = SecurityUtils.decrypt(paramsToken, "PLACEHOLDER_KEY_");
  
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Logs whether the ids differ, then both values, under the entrance and userId tags.
            LogUtils.debug("entrance", "ApEntranceActivity -- " + !loginedUser.getUserId().equals(decryptUserId));
            LogUtils.debug("userId", "ApEntranceActivity --" + loginedUser.getUserId() + " and decrypt userId" + decryptUserId);
            //当前用户的ID与传递过来的用户ID不同，则让用户重新登录
            if (!loginedUser.getUserId().equals(decryptUserId)) {
                ToastUtils.displayTextLong(ApEntranceActivity.this, "登录账号不一致，请重新登录");
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
