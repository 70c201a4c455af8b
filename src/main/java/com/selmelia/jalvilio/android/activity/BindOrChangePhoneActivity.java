/*
 * Shows whether the logged-in user has a phone bound and opens the phone-entry screen to bind one
 * or change it. initData reads the Account passed in and sets hasPhone from the logged-in user's
 * phone. initTitle and initView then use that flag to pick the title, image, texts and button
 * action, so initData must run first. Both branches pass the Account on under the same key, and
 * only the change branch also adds a has_phone flag set to true.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Account;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 此类代表：
 * 绑定或更换手机号视图展示
 */

public class BindOrChangePhoneActivity extends BaseActivity {

    /**
     * Extra key for the serialized Account. The following screens read it under an identical
     * string, so the value must stay the same in all of them.
     */
    public static final String ACCOUNTSTR  = "account_str";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.imageView)
    private ImageView imageView;
    @InjectView(R.id.topTv)
    private TextView topTv;
    @InjectView(R.id.bottomTv)
    private TextView bottomTv;
    @InjectView(R.id.button)
    private TextView button;

    private Account account;
    private boolean hasPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_change_phone);

        initData();
        initTitle();
        initView();
    }

    private void initData() {
        account = (Account) getIntent().getSerializableExtra(ACCOUNTSTR);
        String phoneStr = getLoginedUser().getPhone();
        // Null and empty both count as no phone; for example, "" gives hasPhone false and the
        // binding wording.
        hasPhone = !(null == phoneStr || "".equals(phoneStr));
    }

    private void initTitle() {
        if (hasPhone)
            title.setText("更换手机号");
        else
            title.setText("绑定手机号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // The intent and bundle are built once and captured by the click listener, so repeated
        // taps reuse the same extras.
        final Intent intent = new Intent(this, BindOrChangePhoneOneActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ACCOUNTSTR, account);
        if (!hasPhone) {
            imageView.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.bind_phone_unsimle));
            topTv.setText("你还没有绑定手机号");
            bottomTv.setVisibility(View.VISIBLE);
            bottomTv.setText("绑定后可用于登录和找回密码");
            button.setText("现在绑定");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.putExtras(bundle);
                    BindOrChangePhoneActivity.this.startActivity(intent);
                }
            });
        }
        else {
            imageView.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.bind_phone_simle));
            // getPhone is read again here instead of cached; on this branch it is known to be
            // non-empty.
            topTv.setText("已绑定手机号:" + getLoginedUser().getPhone());
            bottomTv.setVisibility(View.GONE);
            button.setText("更换手机号");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key must match BindOrChangePhoneOneActivity.HAS_PHONE. Without it the
                    // next screen defaults to false and treats the flow as a new binding.
                    bundle.putBoolean("has_phone", true);
                    intent.putExtras(bundle);
                    BindOrChangePhoneActivity.this.startActivity(intent);
                }
            });
        }
    }

}
