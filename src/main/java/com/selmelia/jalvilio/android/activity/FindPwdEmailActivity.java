/*
 * Shows the email address passed in as "EmailNum", with an area-specific logo above it. Its
 * confirm button opens LoginActivity with automatic login turned off and then closes this screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;

public class FindPwdEmailActivity extends BaseActivity2
{
    @InjectView(R.id.quHuiMMBtn_Email)
    private Button confirmBtn;// 下一步按钮

    @InjectView(R.id.title)
    private TextView title;// 标题栏

    @InjectView(R.id.textView_findpwd_mail)
    private TextView mailNumView;// 邮箱地址

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;// 返回按钮

    @InjectView(R.id.imageView1)
    private ImageView logo;// logo

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpwd_mail);
        initWidgets();
    }

    /**
     * 初始化控件
     */
    private void initWidgets()
    {
        title.setText("忘记密码");
        // The logo's resource id comes from AreaPackageConfig for this context and is set as the
        // view's background.
        logo.setBackgroundResource(AreaPackageConfig.getEmailLogo(this));
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                FindPwdEmailActivity.this.finish();
            }
        });
        String mailNum = getIntent().getStringExtra("EmailNum");
        // Wraps the address in quotes and adds a trailing comma; a missing extra is printed as
        // "null".
        mailNumView.setText("\"" + mailNum + "\",");
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                // Stops onUserLeaveHint from being called on this activity when login opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(FindPwdEmailActivity.this, LoginActivity.class);
                // Sent as the string "false", not as a boolean.
                intent.putExtra("system.auto.login", "false");
                startActivity(intent);
                // Finishing after starting login takes this screen off the back stack, so Back
                // from login does not return here.
                FindPwdEmailActivity.this.finish();
            }
        });
    }
}
