/*
 * Final step of password recovery. It reads the phone number and site URL from the intent and
 * takes a new password of 6 to 16 characters after trimming. The password is encoded with
 * SecurityUtils.encodeBySelf and posted together with the mobile number to resetPwd.htm. On a
 * successful result it opens LoginActivity with auto-login off through a scheduled jump, then
 * finishes. The confirm handler depends on validatePwd storing the pwd field before
 * sendRequestTask is called with it.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.HashMap;

public class FindPwdResetActivity extends BaseActivity2 {

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.resetPwd)
	private DelEditText resetPwd;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.togglePwd)
	private ToggleButton togglePwd;

	private String websiteConfig;
	/**
	 * Holds the target for the scheduled Runnable; a second gotoActivity call before the first one
	 * runs overwrites it, and both jumps then use the later class.
	 */
	private Class<?> targetClass;

	private String phone;
	/**
	 * Set only by validatePwd, and only when the length check passes.
	 */
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_reset);

		initData();
		initTitle();
		initWidgets();

	}

	private void initData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		websiteConfig = intent.getStringExtra("website");
	}

	private void initTitle() {
		title.setText("忘记密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWidgets() {
		resetPwd.setFilters(getPasswordInputFilter());
		resetPwd.setNeedRightBound(true);
		resetPwd.updateOffSet(50.0f);
		togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					//显示为普通文本
					resetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					//显示为密码
					resetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				resetPwd.requestFocus();
				resetPwd.requestFocusFromTouch();
				// The caret goes to the trimmed length, so for "abc  " (5 chars) it lands at index
				// 3, before the trailing spaces.
				resetPwd.setSelection(resetPwd.getText().toString().trim().length());
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validatePwd has to run first, because it stores the value that is passed here as
				// pwd.
				if (validatePwd()) {
					sendRequestTask(phone, pwd);
				}
			}
		});

	}

	/**
	 * @description: 发送重置密码请求
	 * @param telephone
	 * @param pwd void
	 */
	private void sendRequestTask(String telephone, String pwd) {
		// 执行重置密码,传过去的参数是手机号和重置密码,返回值是是否成功或错误信息

		String pwdStr = SecurityUtils.encodeBySelf(pwd);
		// The password has already been encoded above; only pwdStr reaches the form map.
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// 执行成功
				if (result.isSuccess()) {
					ToastUtils.displayTextShort(FindPwdResetActivity.this, "重置成功");
					Intent intent = new Intent();
					// The extra is the string "false", not a boolean.
					intent.putExtra("system.auto.login", "false");
					// Even with a 0 delay the jump goes through ThreadUtils.schedule, so finish
					// below is called without waiting for it.
					gotoActivity(LoginActivity.class, intent, 0L);

					finish();

				} else {
					// Any non-success result is reported as the number not being registered,
					// whatever the server returned.
					ToastUtils.displayTextShort(FindPwdResetActivity.this, "您尚未注册" + AreaPackageConfig.getAppShortName() + "！");
				}
			}
		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// The server's message is ignored here; the user always sees the generic retry
				// text.
				ToastUtils.displayTextShort(FindPwdResetActivity.this, "请求失败，请重试！");
			}
		});

		//设置回调方法
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getFindPwdReset(jsonObject);
			}
		});

		Params param1 = new Params(getLoginedUser().getTicket());

		String httpUrl = websiteConfig + "/user/resetPwd.htm";
		Params param2 = new Params(httpUrl);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", telephone);
		// The encoded string is sent, never the raw password.
		paramsMap.put("pwd", pwdStr);

		Params param3 = new Params(paramsMap);
		task.execute(param1, param2, param3);
		// The log line records only that execute was called, not the outcome of the request.
		LogUtils.info("info.out", "已经执行了");
	}

	private boolean validatePwd() {
		boolean isPwdSuccess = false;
		if (isNull(resetPwd)) {
			ToastUtils.displayTextShort(FindPwdResetActivity.this, "请输入重置密码！");
		} else {
			String content = resetPwd.getText().toString().trim();
			// Both bounds are inclusive and apply after trimming: "  abcde " trims to 5 characters
			// and is rejected, while exactly 6 or 16 characters pass.
			if (content.length() >= 6 && content.length() <= 16) {
				isPwdSuccess = true;
				// The trimmed text is kept, so leading and trailing spaces are never part of the
				// password.
				pwd = content;
			} else {
				ToastUtils.displayTextShort(FindPwdResetActivity.this, "密码长度应为6-16字符！");
			}
		}
		return isPwdSuccess;
	}

	/**
	 * @description: 检查EditText输入框是否是空
	 * @param editText
	 * @return boolean
	 */
	private boolean isNull(EditText editText) {
		String content = editText.getText().toString().trim();
		if (content == null || content.length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 跳转页面.
	 *
	 * @param targetClass
	 *            the cls
	 * @param delay
	 */
	private void gotoActivity(Class<?> targetClass, final Intent intent, long delay) {
		this.targetClass = targetClass;
		ThreadUtils.schedule(new Runnable() {

			@Override
			public void run() {
				// The Runnable reads the field rather than the parameter, so the most recently
				// stored class is used.
				_gotoActivity(FindPwdResetActivity.this.targetClass, intent);
			}
		}, delay);
	}

	private synchronized void _gotoActivity(Class<?> targetClass, Intent intent) {
		intent.setClass(this, targetClass);
		// With SINGLE_TOP, an existing LoginActivity already at the top of the task receives
		// onNewIntent instead of a new instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

}
