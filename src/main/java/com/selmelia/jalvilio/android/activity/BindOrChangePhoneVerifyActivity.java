/*
 * Confirms the new number with an auth code and then saves it on the account. A 61-second resend
 * countdown starts as soon as the screen opens. A resend click reopens the image-code dialog and
 * restarts the countdown on confirm. Completing runs two steps in order: validateCode posts the
 * code to the server, and only its success callback calls changePhoneToServer. That method updates
 * the Account on a background thread and posts the result back through handler. On success the
 * logged-in user's phone is updated and the profile screen is brought forward.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类代表：
 * 验证手机号视图
 */

public class BindOrChangePhoneVerifyActivity extends BaseActivity {

    /**
     * Key read by initData; BindOrChangePhoneOneActivity writes the entered number under it.
     */
    public static final String PARAM_PHONE = "param_phone";
    public static final String ACCOUNTSTR  = "account_str";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.top_tip)
    private TextView topTip;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.authCodeEdit)
    private EditText authCodeEdit;

    @InjectView(R.id.resendText)
    private TextView resendText;

    private String phone;
    private boolean hasPhone;
    private Account account;
    /**
     * Nulled in onDestroy, and the resend callback checks for null, so a confirm arriving after
     * destroy does not restart a cancelled timer.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_change_phone_verify);

        initData();
        initTitle();
        initView();
    }

    private void initData() {
        phone = getIntent().getStringExtra(PARAM_PHONE);
        account = (Account) getIntent().getSerializableExtra(ACCOUNTSTR);
        String phoneStr = getLoginedUser().getPhone();
        // Recomputed from the logged-in user rather than taken from the intent. It only chooses
        // the success toast wording. It is fixed here, before doAfterSuccess overwrites the user's
        // phone.
        hasPhone = !(null == phoneStr || "".equals(phoneStr));
    }

    private void initTitle() {
        title.setText("验证手机号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // The entered number fills the placeholder of the resource string shown above the code
        // field.
        String tip = String.format(getString(R.string.merge_account_phone_validate), phone);
        topTip.setText(tip);
        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is not trimmed. Only an empty value is rejected locally, and anything
                // else goes to the server.
                String code = authCodeEdit.getText().toString();
                if (Validators.isEmpty(code)) {
                    ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this, "请输入验证码");
                } else {
                    validateCode(code);
                }
            }
        });

        // 61000 ms total with 1000 ms ticks. The first tick reports just under 61000 ms, which
        // integer division shows as 60 seconds.
        timeCount = new TimeCount(61000, 1000);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCodeDialogUtils.show(BindOrChangePhoneVerifyActivity.this, true, "",
                        getLoginedUser(), 2, "", phone, new ImageCodeDialogUtils.CallbackListener() {
                            @Override
                            public void okClick(DialogInterface dialog) {
                                if (timeCount != null) {
                                    timeCount.start();
                                }
                            }
                        }, true);
            }
        });
        // The countdown begins immediately, so the resend text stays disabled until onFinish.
        timeCount.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching resendText after the activity is destroyed.
        if (null != timeCount) {
            timeCount.cancel();
            timeCount = null;
        }
        super.onDestroy();
    }

    /**
     * 校验验证码
     */
    private void validateCode(final String code) {
        // 第一步先校验验证码正确性 ---> 第二步更换手机号码给服务器发消息更换
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        // Only success is handled here. The update step runs from this callback, so a rejected
        // code never reaches changePhoneToServer.
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                changePhoneToServer();
            }
        });

        // Three Params go to execute in the order ticket, URL, form map. The endpoint is built
        // from the logged-in user's configured base URL.
        Params ticketParam = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/user/validateAuthCode.htm";
        Params urlParam = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phone);
        paramsMap.put("authCode", code);
        // The same type value 2 is also passed to ImageCodeDialogUtils.show on both phone screens.
        paramsMap.put("type", "2");
        Params mapParam = new Params(paramsMap);

        baseHttpTask.execute(ticketParam, urlParam, mapParam);
    }

    private void doAfterSuccess() {
        if (hasPhone) {
            ToastUtils.displayTextShort(this, "更换手机号码成功");
        } else {
            ToastUtils.displayTextShort(this, "绑定手机号码成功");
        }
        // Updates the logged-in user so that getPhone returns the new number from now on.
        getLoginedUser().setPhone(phone);
        Intent intent = new Intent();
        intent.setClass(this, ProfileActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing ProfileActivity in the
        // task, which includes this flow's screens, and brings the profile screen forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void changePhoneToServer() {
        // The Account is changed before the request and stays changed whatever the server answers.
        account.setPhone(phone);
        ProgressDialogUtils.instance(this).show("正在提交信息...");
        Thread subContent = new Thread() {
            public void run() {
                try {
                    // Runs on the background thread. handler.post hands the result to handler's
                    // thread, where the toast and navigation happen.
                    final Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser(), 4);
                    handler.post(new Runnable() {
                        public void run() {
                            // 失败判断
                            if (result.isSuccess()) {
                                doAfterSuccess();
                            } else {
                                ToastUtils.displayTextShort(BindOrChangePhoneVerifyActivity.this,
                                        result.getMessage());
                            }
                        }
                    });

                } catch (Exception e) {
                    // An exception is only logged and printed, so the user sees no message. The
                    // finally block still dismisses the progress dialog.
                    LogUtils.error("error.out", e);
                    e.printStackTrace();
                } finally {
                    ProgressDialogUtils.instance(BindOrChangePhoneVerifyActivity.this).dismiss(BindOrChangePhoneVerifyActivity.this);
                }
            }
        };
        subContent.setName("subContent");
        subContent.start();
    }

    /*********************************** inner class ***********************************/

    /**
     * 重新发送验证码的倒计时器
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the text is re-enabled so another resend can be requested.
            resendText.setEnabled(true);
            resendText.setVisibility(View.VISIBLE);
            resendText.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled during every tick, so a disabled TextView ignores clicks and no resend can
            // start mid-countdown.
            resendText.setEnabled(false);
            resendText.setVisibility(View.VISIBLE);
            // Seconds left come from integer division; for example, 45500 ms shows 45.
            String show = String.format(getString(R.string.merge_account_phone_validate_resend),
                    millisUntilFinished / 1000);
            resendText.setText(show);
        }
    }
}
