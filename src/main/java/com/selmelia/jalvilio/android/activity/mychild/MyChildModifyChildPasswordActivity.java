/*
 * Sets a new password for one child. Done goes through NoDoubleClickListener to completeModify,
 * which hides the keyboard, trims the input and runs validatePassword. A valid password is
 * encrypted with SecurityUtils and posted by modifyPasswordTask. The Done button stays disabled
 * while the request runs and is re-enabled by both callbacks, and success finishes the screen. A
 * toggle switches the field between masked and plain text.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.HashMap;

/**
 * 修改孩子密码
 * 
 */
public class MyChildModifyChildPasswordActivity extends BaseActivity {

    /**
     * Intent extra key for the child whose password is changed; read once in initData.
     */
    public static final String CHILDID = "child_id";

    // 标题区域
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    // 完成按钮
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.passwordEt)
    private DelEditText passwordEt;
    @InjectView(R.id.togglePwd)
    private ToggleButton togglePwd;
    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_modify_password);
        // initData runs first so childId is set before any click can reach modifyPasswordTask.
        initData();
        initTitle();
        initView();
    }

    private void initData() {
        childId = this.getIntent().getStringExtra(CHILDID);
    }

    private void initTitle() {
        title.setText("修改孩子密码");

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        // Uses NoDoubleClickListener rather than a plain click listener, so a quick repeat tap
        // goes through onNoDoubleClick instead of onClick.
        doneBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                completeModify();
            }
        });
    }

    private void initView() {
        // Input characters are limited by the filters from getPasswordInputFilter.
        passwordEt.setFilters(getPasswordInputFilter());
        passwordEt.updateOffSet(50);
        passwordEt.setNeedRightBound(true);
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the text in plain form and unchecked masks it. Focus is then
                // requested and the caret placed at the trimmed length: for "abc  " that is 3,
                // before the trailing spaces.
                if (isChecked) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEt.requestFocus();
                passwordEt.requestFocusFromTouch();
                passwordEt.setSelection(passwordEt.getText().toString().trim().length());
            }

        });
    }

    private void completeModify() {
        // The keyboard is hidden before validation, so any error toast is not covered by it.
        setSoftInputStatus(passwordEt, false);
        String newPassword = passwordEt.getText().toString().trim();
        if (validatePassword(newPassword)) {
            // modifyPasswordTask declares Exception; anything it throws is printed and the request
            // is not sent.
            try {
                modifyPasswordTask(newPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rules are checked in order and only the first failing one shows its toast: empty, then
     * length outside 6 to 16, then simple Chinese. For example, "abc" fails on length and a
     * 17-character string does too.
     */
    private boolean validatePassword(String newPwd) {
        boolean isOk = false;
        if (Validators.isEmpty(newPwd)) {
            ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "请输入新密码");
        } else if (newPwd.length() > 16 || newPwd.length() < 6) {
            ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "新密码长度应为6-16字符");
        } else if (StringUtil.isSimpleChinese(newPwd)) {
            ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, "新密码不允许中文");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 修改密码
     */
    private void modifyPasswordTask(String newPassword) throws Exception {
        // Disabling Done before the task stops a second submit while one is running; both
        // callbacks set it enabled again.
        doneBtn.setEnabled(false);
        BaseHttpTask modifyTask = new BaseHttpTask(this, true);
        modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                doneBtn.setEnabled(true);
                ToastUtils.displayTextLong(MyChildModifyChildPasswordActivity.this, "修改成功");
                finish();
            }
        });
        modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                doneBtn.setEnabled(true);
                // As in the list screen, an empty failure message produces no toast.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(MyChildModifyChildPasswordActivity.this, result.getMessage());
                }
            }
        });
        modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parses the response with the same JsonEntityUtils.modifyClassName used by the
                // rename screen.
                return JsonEntityUtils.modifyClassName(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyChildPwd.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("childId", childId);
        // Only the output of SecurityUtils.encrypt is put in the form map; the plain password is
        // never sent as a field.
        paramsMap.put("newPassword", SecurityUtils.encrypt(newPassword, "AES_KEY_PLACEHOLDER"));
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        modifyTask.execute(param1, param2, param3);
    }
}
