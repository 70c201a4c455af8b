/*
 * Collects the phone number for a teacher or parent sign-up, chosen by the "userType" extra, and
 * hands it on to SignUpCaptchaActivity. The Next button first requires the agreement box to be
 * checked, then a non-empty phone number that passes matchPhone. Only then is an image-code dialog
 * shown. Its OK callback starts the captcha screen with the phone number, user type and the
 * unchanged "website" extra. Other taps open the agreement page in a web view, or switch to
 * LoginActivity and close this screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.enums.LoginTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

/**
 * 手机号获取
 */
public class SignUpActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.signup_teacher)
    private EditText textPhone;
    
    @InjectView(R.id.btnNext)
    private Button btnNext;
    
    @InjectView(R.id.checkBox1)
    private CheckBox checkBox;

    @InjectView(R.id.checkArea)
    private LinearLayout checkArea;

    @InjectView(R.id.aggrement)
    private TextView agreement;
    
    @InjectView(R.id.signup_teacher_land)
    private TextView signupTeacherLand;
    
    /**
     * Boxed cache of the checkbox state, shared by the check-area listener and validateCheckBox;
     * each of them reads the box again before using it.
     */
    private Boolean checkValue;

    private String mPhone;
    /**
     * Raw "website" extra, never parsed here; it goes to the image-code dialog and then into the
     * captcha screen's Intent.
     */
    private String websiteConfig;
    /**
     * Defaults to 0 when the extra is missing; initTitle treats any value other than
     * UserType.TEACHER's as a parent.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_tab_teacher);
        // initData must run before initTitle, because the title text depends on userType.
        initData();
        initTitle();
        initEvents();
    }
    
    private void initData() {
        Intent intent= getIntent();
        websiteConfig = intent.getStringExtra("website");
        userType = intent.getIntExtra("userType",0);
    }

    private void initTitle() {
        if(userType == UserType.TEACHER.getValue()){
            title.setText("老师注册");
        }else{
            title.setText("家长注册");
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvents() {
        // The agreement starts accepted, so validateCheckBox passes unless the user unchecks it.
        checkBox.setChecked(true);
        // A tap anywhere in the area flips the box: it reads the current state, then sets the
        // opposite.
        checkArea.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
               checkValue = checkBox.isChecked();
               checkBox.setChecked(!checkValue);
            }
        });
        
        btnNext.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is checked before the phone number, so with the box unchecked only
                // the agreement toast appears and the phone field is not examined.
                if (validateCheckBox()) {
                    next();
                }
            }
        });

        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CommonWebViewActivity.showWebViewPageByUrl(SignUpActivity.this, AreaPackageConfig.getProtocolUrl(),
                        null, true, false, false);
            }
        });

        signupTeacherLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SignUpActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from LoginActivity
                // does not return here.
                finish();
            }
        });
    }

    /**
     * Returns the live checkbox state and shows a short toast when it is unchecked.
     */
    private boolean validateCheckBox() {
        checkValue = checkBox.isChecked();
        if (!checkValue) {
            ToastUtils.displayTextShort(this, "请先勾选用户注册协议");
        }
        return checkValue;
    }
    
    private boolean validatePhone() {
        boolean flag = false;
        // Cleared on each attempt, so a failed validation never leaves an earlier number in mPhone
        // for the dialog callback.
        mPhone = "";
        // isNull trims, so input of only spaces counts as empty; a non-empty entry is passed to
        // matchPhone untrimmed.
        if (isNull(textPhone)) {
            ToastUtils.displayTextShort(this, "请输入手机号码");
            textPhone.requestFocus();
        } else {
            String phone = textPhone.getText().toString();
            if (!matchPhone(phone)) {
                ToastUtils.displayTextShort(this, "手机号格式不正确");
                textPhone.requestFocus();
            } else {
                mPhone = phone;
                flag = true;
            }
        }
        return flag;
    }

    private boolean isNull(EditText editText) {
        String text = editText.getText().toString().trim();
        return Validators.isEmpty(text);
    }

    private void next() {
        if(validatePhone()) {
            // 显示输入验证码dilog框
            ImageCodeDialogUtils.show(SignUpActivity.this, true, websiteConfig, getLoginedUser(),
                    3, "", mPhone, LoginTypeEnum.MOBILE.getValue(), "",
                    userType, new ImageCodeDialogUtils.CallbackListener() {
                        @Override
                        public void okClick(DialogInterface dialog) {
                            // mPhone holds the number validated just before the dialog opened;
                            // this activity is not finished, so Back from the captcha screen
                            // returns here.
                            Intent intent = new Intent();
                            intent.putExtra("phoneNum", mPhone);
                            intent.putExtra("userType", userType);
                            intent.putExtra("website", websiteConfig);
                            intent.setClass(SignUpActivity.this, SignUpCaptchaActivity.class);
                            startActivity(intent);
                        }
                    },true);
        }
    }
}
