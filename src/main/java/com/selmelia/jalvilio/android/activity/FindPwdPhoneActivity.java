/*
 * Second step of password recovery. It shows the phone number passed in by the previous screen and
 * takes the SMS code the user types. It posts that code with the number to the site's
 * validateAuthCode endpoint, and on a successful result forwards phone and site to
 * FindPwdResetActivity and closes. A 61-second countdown starts as soon as the widgets are built
 * and keeps the resend link disabled. After it ends, tapping resend opens the image-code dialog,
 * and the countdown restarts only from that dialog's ok callback. initData must run before
 * initWidgets, because the phone label, the dialog and the request all read phoneNum and
 * websiteConfig.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.LoginTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

import java.util.HashMap;

/**
 * @description: 找回密码时输入手机验证码的页面
 */
public class FindPwdPhoneActivity extends BaseActivity2 {

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.textView_phone)
	private TextView phoneNumView;

	/** 输入找回码 */
	@InjectView(R.id.accountEditText)
	private EditText accountEditText;
	/** 确认按钮 */
	@InjectView(R.id.quHuiMMBtn_Phone)
	private Button confirmBtn;

	@InjectView(R.id.reSendCode)
	private TextView reSendCode;

	/**
	 * Read from the "phoneNum" extra; it is both displayed and sent as the "mobile" form field.
	 */
	private String phoneNum;
	/**
	 * Assigned only in the confirm handler, immediately before sendRequestTask reads it into the
	 * form map.
	 */
	private String authCode;

	/**
	 * Set to null in onDestroy, which is why the dialog's ok callback checks it before restarting.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Base URL from the "website" extra; endpoint paths are appended to it and it is forwarded to
	 * the reset screen.
	 */
	private String websiteConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_phone);

		initData();
		initTitle();
		initWidgets();
	}

	private void initData() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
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
		phoneNumView.setText(phoneNum);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNull(accountEditText)) {
					ToastUtils.displayTextShort(FindPwdPhoneActivity.this, "请输入验证码！");
				} else {
					// Stored exactly as typed, without the trim that isNull applied before the
					// check.
					authCode = accountEditText.getText().toString();
					// The "-1" userType sends the request down the validateAuthCode branch, so the
					// empty jalvilioNo is never used.
					sendRequestTask(phoneNum, "-1", "");
				}
			}
		});

		//倒计时
		countDownTimer = new CountDownTimer(61 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabling on every tick keeps the link inert for the whole countdown, including
				// after a restart.
				reSendCode.setEnabled(false);
				reSendCode.setText(millisUntilFinished / 1000 + "秒后重发");
				reSendCode.setTextColor(Color.parseColor("#999999"));
				reSendCode.setBackgroundResource(R.drawable.bg_countdown_gray);
			}

			@Override
			public void onFinish() {
				reSendCode.setEnabled(true);
				reSendCode.setText("重新发送");
				reSendCode.setTextColor(Color.parseColor("#0EC587"));
				reSendCode.setBackgroundResource(R.drawable.bg_countdown_green);
			}
		};

		reSendCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Clicking resend does not restart the timer itself; only okClick below does.
				ImageCodeDialogUtils.show(FindPwdPhoneActivity.this, true, websiteConfig, getLoginedUser(), 1,
						"", phoneNum, LoginTypeEnum.MOBILE.getValue(), "",
						new ImageCodeDialogUtils.CallbackListener() {
							@Override
							public void okClick(DialogInterface dialog) {
								if (countDownTimer != null) {
									countDownTimer.start();
								}
							}
						}, true);
			}
		});

		// Started right away, so the resend link is disabled from the moment the screen opens.
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			// Cancelling stops further ticks from touching reSendCode after the activity is
			// destroyed.
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * @description: 发送请求
	 * @param mobile
	 * @param userType
	 * @param jalvilioNo void
	 */
	private void sendRequestTask(String mobile, String userType, String jalvilioNo) {
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// 执行成功
				if (result.isSuccess()) {
					Intent intent = new Intent();
					intent.putExtra("phone", phoneNum);
					intent.putExtra("website", websiteConfig);
					// The standard flag suppresses onUserLeaveHint for this activity as it is
					// paused by the launch.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(FindPwdPhoneActivity.this, FindPwdResetActivity.class);
					FindPwdPhoneActivity.this.startActivity(intent);

					// Finishing means Back from the reset screen does not return to this code
					// entry step.
					finish();
				} else {
					ToastUtils.displayTextShort(FindPwdPhoneActivity.this, "您的验证码错误！");
				}
			}
		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				String message = result.getMessage();
				// A null or empty server message falls back to the generic retry text.
				if (Validators.isEmpty(message)) {
					ToastUtils.displayTextShort(FindPwdPhoneActivity.this, "请求失败，请重试！");
				} else {
					ToastUtils.displayTextShort(FindPwdPhoneActivity.this, message);
				}
			}
		});

		//设置回调方法
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getSendAuthCode(jsonObject);
			}
		});

		// The first param carries the logged-in user's ticket, so getLoginedUser must return an
		// object here.
		Params param1 = new Params(getLoginedUser().getTicket());

		Params param2 = null;
		Params param3 = null;
		String httpUrl = "";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The "1" branch binds a mobile with a sequence number; the only caller in this class
		// passes "-1", so that branch is not taken from here.
		if ("1".equals(userType)) {
			String weikehao = jalvilioNo;
			httpUrl = websiteConfig + "/user/bindMobile.htm";
			paramsMap.put("authCode", authCode);
			paramsMap.put("mobile", mobile);
			paramsMap.put("sequence", weikehao);
		} else {
			httpUrl = websiteConfig + "/user/validateAuthCode.htm";
			paramsMap.put("authCode", authCode);
			paramsMap.put("mobile", mobile);
			paramsMap.put("type", "0");
		}
		param2 = new Params(httpUrl);
		param3 = new Params(paramsMap);

		task.execute(param1, param2, param3);
	}

	/**
	 * @description: 检查EditText输入框是否是空
	 * @param editText
	 * @return boolean
	 */
	private boolean isNull(EditText editText) {
		// Trimming makes whitespace-only input count as empty.
		String content = editText.getText().toString().trim();
		if (content == null || content.length() <= 0) {
			return true;
		}
		return false;
	}

}
