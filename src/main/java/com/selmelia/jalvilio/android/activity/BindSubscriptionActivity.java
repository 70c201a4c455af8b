/*
 * Confirms binding the logged-in user to a public account passed in by intent. onCreate reads the
 * publicId, name and iconUrl extras, defaulting each to an empty string, and shows the name and
 * icon. Cancel and return both just finish. OK disables both buttons and sends a bind request. On
 * success it opens MainActivity and closes this screen; on failure it re-enables the buttons and
 * shows the server message.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.glide.GlideRoundTransform;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.HashMap;

/**
 * 此类代表：
 * 绑定公众号
 */

public class BindSubscriptionActivity extends BaseActivity {

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.icon)
    private ImageView iconIv;
    @InjectView(R.id.name)
    private TextView nameTv;
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.okBtn)
    private Button okBtn;

    /**
     * Stays empty if the extra is absent, and is then sent as an empty publicId.
     */
    private String publicId = "";
    private String name = "";
    private String iconUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_subscription);

        // Listeners are set before the extras are read. This still works because the OK handler
        // reads publicId only at click time, after the values below are loaded.
        initWidgits();

        // Each extra is copied only when present, so a missing key keeps the empty-string default
        // instead of setting null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("publicId")) {
                publicId = getIntent().getStringExtra("publicId");
            }

            if (getIntent().hasExtra("name")) {
                name = getIntent().getStringExtra("name");
            }

            if (getIntent().hasExtra("iconUrl")) {
                iconUrl = getIntent().getStringExtra("iconUrl");
            }
        }

        nameTv.setText(name);

        // An empty URL loads a bundled image through BitmapUtils. Otherwise Glide loads the URL
        // with a rounded transform, shows the round default avatar until the image arrives, and
        // skips the load animation.
        if (Validators.isEmpty(iconUrl)) {
            BitmapUtils.loadImg4Url(BindSubscriptionActivity.this, iconIv, "2130837633", ImageEnums.IMAGE_RESOURCE);
        } else {
            Glide.with(this)
                    .load(iconUrl)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(this, true, 10)})
                    .placeholder(R.drawable.avatar_default_round)
                    .dontAnimate()
                    .into(iconIv);
        }
    }

    private void initWidgits() {
        title.setText("绑定公众号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled for the whole request, so a second bind or a cancel
                // cannot start while it runs. The failure callback re-enables them.
                okBtn.setEnabled(false);
                cancelBtn.setEnabled(false);

                BaseHttpTask bindTask = new BaseHttpTask(BindSubscriptionActivity.this, false);
                bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                        // Opens MainActivity and then finishes, so pressing back does not return
                        // to this confirmation.
                        Intent intent = new Intent(BindSubscriptionActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        okBtn.setEnabled(true);
                        cancelBtn.setEnabled(true);
                        // An empty server message produces no toast; the user only sees the
                        // buttons become active again.
                        if (!Validators.isEmpty(results.getMessage())) {
                            ToastUtils.displayTextShort(BindSubscriptionActivity.this, results.getMessage());
                        }
                    }
                });

                Params ticketParam = new Params(getLoginedUser().getTicket());
                // Built from the logged-in user's base URL. The Params are passed to execute in
                // the order ticket, URL, map, as in the phone screens.
                String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/public/2/bindPublic.json";
                Params urlParam = new Params(httpUrl);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("publicId", publicId);
                // The user id comes from the logged-in user, not from the intent; only publicId
                // comes from the caller.
                paramsMap.put("userId", getLoginedUser().getUserId());
                Params mapParam = new Params(paramsMap);

                bindTask.execute(ticketParam, urlParam, mapParam);
            }
        });
    }
}
