/*
 * Collects a real name and a password twice for a phone-verified sign-up, checks them locally and
 * posts them with the phone and user type to /user/register.htm. The click handler runs both
 * validators, which also store the trimmed values in fields, and only then builds the request. On
 * success, user type 1 goes to SignUpAndLoginActivity with the phone the server returned; other
 * types go to LoginActivity with auto-login extras. When the keyboard opens, the form scrolls so
 * its lower part stays visible.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.RelativeLayout2;

import java.util.HashMap;

public class SignUpConfirmActivity extends BaseActivity {
    @InjectView(R.id.frameHead)
    private RelativeLayout header;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.textUsername)
    private EditText textUsername;
    @InjectView(R.id.textPassword)
    private EditText textPassword;
    @InjectView(R.id.textConfirmPWord)
    private EditText textConfirmPWord;
    @InjectView(R.id.btnSignup)
    private Button btnSignup;
    @InjectView(R.id.relativtLayout2)
    private RelativeLayout2 relativtLayout2;
    @InjectView(R.id.scrollView_login)
    private ScrollView scrollView_login;
    @InjectView(R.id.linearId)
    private LinearLayout linearId;

    /**
     * Written only by validateUsername and validatePassword, so they hold the last values that
     * passed the checks; a failed check sets them back to null.
     */
    private String userName;
    private String password;
    private String websiteConfig;
    private int userType;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_fill_info);
        //获取上个页面的参数
        Intent intent = getIntent();
        websiteConfig = intent.getStringExtra("website");
        userType = intent.getIntExtra("userType", 0);
        phoneNum = intent.getStringExtra("phoneNum");

        initViews();
    }

    private void initViews() {

        // Any value other than the teacher and student values gets the parent title.
        if (userType == UserType.TEACHER.getValue()) {
            title.setText("老师注册");
        } else if (userType == UserType.STUDENT.getValue()) {
            title.setText("学生注册");
        } else {
            title.setText("家长注册");
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textPassword.setFilters(getPasswordInputFilter());

        relativtLayout2.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean isShow) {
                if (isShow) {
                    scrollToBottom(scrollView_login, linearId);
                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateUsername() || !validatePassword()) {
                    return;
                }
                // The request is only built after both checks pass. The || stops at the name, so a
                // bad name shows only the name message.
                BaseHttpTask signTask = new BaseHttpTask(SignUpConfirmActivity.this, true);
				// 请求成功回调
				AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {

					@Override
					public void successCallback(Results result) {
						if (result != null) {

                            ToastUtils.displayTextShort(SignUpConfirmActivity.this,"注册成功！");
                            // Compares the user type as text with "1". The phone number passed on
                            // comes from the parsed server reply, not from the intent.
                            if ("1".equals(String.valueOf(userType))) {
								Intent intent = new Intent();
								intent.setClass(SignUpConfirmActivity.this, SignUpAndLoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("phoneNum", (String) result.getObject());
								intent.putExtra("password", password);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent();
								intent.setClass(SignUpConfirmActivity.this, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("is.auto.login", true);
								// Both the username and the password come from this screen, so the
								// login screen can sign in without asking again.
								intent.putExtra("auto.login.username", phoneNum);
								intent.putExtra("auto.login.password", password);
								startActivity(intent);
								finish();
							}
						}
					}
				};
				signTask.setAsyncTaskSuccessCallback(successCallback);

				AsyncTaskDataCallback asyncTaskDataCallback = new AsyncTaskDataCallback() {

					@Override
					public Object dataCallback(JSONObject jsonObject) throws JSONException {
						return JsonEntityUtils.dealWithRegister(jsonObject, String.valueOf(userType));
					}
				};
				signTask.setAsyncTaskDataCallback(asyncTaskDataCallback);

				// An empty ticket, because no user is logged in during registration.
				Params ticket = new Params("");
				String etohUrl = websiteConfig + "/user/register.htm";
				Params url = new Params(etohUrl);
				HashMap<String, String> data = new HashMap<>();

				data.put("ownerType", String.valueOf(userType));
				data.put("realName", userName);
				data.put("pwd", password);
				data.put("mobile", phoneNum);

				Params params = new Params(data);
				signTask.execute(ticket, url, params);
            }
        });

    }

    /**
     * 输入框验证
     */
    private Boolean validateUsername() {
        userName = null;
        if (isNull(textUsername)) {
            ToastUtils.displayTextShort(this, "请输入用户名！");
            textUsername.requestFocus();
            return false;
        } else {
            userName = textUsername.getText().toString().trim();

            // The limit is 10 units of length(), e.g. ten Chinese characters or twenty ASCII
            // letters, which matches the message's 20-character count with a Chinese character as
            // 2.
            if (length(userName) > 10) {
                ToastUtils.displayTextShort(this, "真实姓名不能超过20个字符，1个汉字为2个字符！");
                return false;
            }
        }
        return true;
    }

    /**
     * 字符串长度，每个中文字符或每两个单字节字符计为1
     */
    public static int length(String value) {
        // Characters in the range 0x00–0xFF count as half each, rounded up; all others count 1.
        // For "张三ab": allLen 4, enLen 2, so 1 + 2 = 3; "abc" gives 3/2+1 = 2.
        int allLen = value.length();
        // 去掉双字节字符后剩下的单字节字符数
        int enLen = value.replaceAll("[^\\x00-\\xff]", "").length();
        return (enLen % 2 == 0 ? enLen / 2 : enLen / 2 + 1) + (allLen - enLen);
    }

    private Boolean validatePassword() {
        password = null;
        if (isNull(textPassword)) {
            ToastUtils.displayTextShort(this, "请输入密码！");
            textPassword.requestFocus();
            return false;
        } else {
            password = textPassword.getText().toString().trim();
            // The trimmed password must be 6 to 16 characters long and equal the trimmed
            // confirmation; e.g. "abc12" fails on length before the confirmation is compared.
            if (password.length() < 6) {
                ToastUtils.displayTextShort(this, "密码至少6位，请重输！");
                return false;
            } else if (password.length() > 16) {
                ToastUtils.displayTextShort(this, "密码最多16位，请重输！");
                return false;
            } else if (!password.equals(textConfirmPWord.getText().toString().trim())) {
                ToastUtils.displayTextShort(this, "两次输入的密码不一致，请重输！");
                textConfirmPWord.requestFocus();
                return false;
            }
        }

        return true;
    }

    private boolean isNull(EditText editText) {
        // Trimming makes a field that holds only spaces count as empty.
        String name = editText.getText().toString().trim();
        if (name == null || name.length() <= 0) {
            return true;
        }
        return false;
    }

    private void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        // The heights are read 100 ms later rather than at once; the scroll target is how far the
        // inner content is taller than the scroll view, e.g. 1200 − 800 = 400, clamped to 0 when
        // the content is shorter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // 内层高度超过外层
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        }, 100);
    }


    @Override
    public void onBackPress() {
        // Back goes through the return button, whose click finishes this screen.
        returnBtn.performClick();
    }

}
