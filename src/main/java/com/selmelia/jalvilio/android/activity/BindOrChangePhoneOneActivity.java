/*
 * Collects the new phone number, checks it, and forwards it to the verification screen once an
 * image-code dialog is confirmed. hasPhone here comes only from the incoming intent and defaults
 * to false. It selects the prompt text and decides whether the number must differ from the current
 * one. The Account received is passed on unchanged, together with the entered number.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

/**
 * 此类代表：
 * 填写手机号视图
 */

public class BindOrChangePhoneOneActivity extends BaseActivity {
    /**
     * Read with a default of false, so a caller that omits it gets the binding prompt and skips
     * the same-number check.
     */
    public static final String HAS_PHONE = "has_phone";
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
    private EditText editText;

    private String phoneStr;
    private boolean hasPhone;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_change_phone_one);

        initData();
        initTitle();
        initView();
    }

    private void initData() {
        // Unlike the other two screens, this one does not derive hasPhone from the logged-in user;
        // it trusts the flag set by the caller.
        hasPhone = getIntent().getBooleanExtra(HAS_PHONE, false);
        account = (Account) getIntent().getSerializableExtra(ACCOUNTSTR);
    }

    private void initTitle() {
        title.setText("填写手机号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        String tip = "请填写需要绑定的手机号";
        if (hasPhone) {
            tip = "请填写需要更换的手机号";
        }
        topTip.setText(tip);
        rightBtn.setText("下一步");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Stored in the field after trimming, so the dialog callback below sends the value
                // from this tap with surrounding spaces removed.
                phoneStr = editText.getText().toString().trim();
                if (BindOrChangePhoneOneActivity.this.validate(phoneStr)) {
                    // The entered number is handed to the dialog, and the verification screen is
                    // opened only from its okClick callback. Failed validation never shows the
                    // dialog.
                    ImageCodeDialogUtils.show(BindOrChangePhoneOneActivity.this, true,
                            "", getLoginedUser(), 2, "", phoneStr,
                            new ImageCodeDialogUtils.CallbackListener() {
                                @Override
                                public void okClick(DialogInterface dialog) {
                                    // The verification screen receives the Account under the
                                    // shared key and the number under its own PARAM_PHONE key.
                                    Intent intent = new Intent(BindOrChangePhoneOneActivity.this, BindOrChangePhoneVerifyActivity.class);
                                    intent.putExtra(ACCOUNTSTR, account);
                                    intent.putExtra(BindOrChangePhoneVerifyActivity.PARAM_PHONE, phoneStr);
                                    BindOrChangePhoneOneActivity.this.startActivity(intent);
                                }
                            }, true);
                }
            }
        });
    }

    /**
     * 校验手机号
     */
    private boolean validate(final String phoneStr) {
        // Checks run in the order empty, format, then same-as-current. The first failure shows its
        // toast and returns false, so at most one message appears per tap.
        if (Validators.isEmpty(phoneStr)) {
            ToastUtils.displayTextShort(this, "请输入手机号码");
            return false;
        }

        // Format is judged by matchPhone; a non-matching number stops here before the logged-in
        // user is consulted.
        if (!matchPhone(phoneStr)) {
            ToastUtils.displayTextShort(this, "手机号码格式不正确");
            return false;
        }

        String oldPhone = getLoginedUser().getPhone();
        // hasPhone is tested first, so oldPhone is compared only in the change flow. In the
        // binding flow the comparison is skipped entirely.
        if (hasPhone && oldPhone.equals(phoneStr)) {
            ToastUtils.displayTextShort(this, "该手机号与当前绑定的手机号相同");
            return false;
        }

        return true;
    }

}
