/*
 * Shows the second sign-up step, where the user types the SMS code sent to their phone, and
 * registers and then logs in automatically. Submitting posts the code, phone and user type to
 * registerByPhone.htm. A successful reply carries a sequence number and password; autoLogin then
 * runs accountLogin on another thread with those credentials. accountLogin's ticket goes to
 * doLogin, which stores the account, starts loading children's info for parents and opens
 * MainActivity. A 61-second timer, started when the screen opens and restarted after each resend,
 * keeps the resend button disabled while it runs; onDestroy cancels it.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LoginUserDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.enums.LoginTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpCaptchaActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.phone_captcha)
    private TextView phone_captcha;
    @InjectView(R.id.sendCaptcha)
    private Button sendCaptcha;
    @InjectView(R.id.btnNext)
    private Button btnNext;
    @InjectView(R.id.signup_captcha)
    private EditText signup_captcha;
    
	/**
	 * Base address of the server; request paths such as /user/registerByPhone.htm are appended to
	 * it directly.
	 */
	private String websiteConfig;
	private int userType;
	/**
	 * Config for the selected region loaded from the local database; it goes to LoginModel for the
	 * automatic login.
	 */
	private WebsiteConfig mWebsiteConfig;
	private String mPhone;
	private String selectedRegion;
	private CountDownTimer countDownTimer;
	private LoginModel loginModel;
	private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
	/**
	 * Extra identities returned by registration; accountLogin saves them as JSON when the list is
	 * not empty.
	 */
	private List<SelectUserDto> moreUserList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_captcha_teacher);

		init();
	}
	
	private void init() {
		initData();
		initTitle();
		initView();
		initListener();
	}
	
	private void initData() {
		Intent intent = getIntent();
		websiteConfig = intent.getStringExtra("website");
		userType = intent.getIntExtra("userType", 0);
		mPhone = intent.getStringExtra("phoneNum");
		// The region falls back to AreaPackageConfig's default when none is stored, and it keys
		// both the website config lookup and the saved login record.
		selectedRegion = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        mWebsiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion);
	}
	
	private void initTitle() {
		// A user type that is neither teacher nor parent leaves the title text as the layout has
		// it.
		if(userType == UserType.TEACHER.getValue()) {
			title.setText("老师注册");
		} else if(userType == UserType.PARENT.getValue()) {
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
	
	private void initView() {
		phone_captcha.setText("验证码已发送到手机:" + mPhone);
		phone_captcha.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtils.getPxBySp(this, 18));
		btnNext.setText("确认并注册");
	}
	
	private void initListener() {
        sendCaptcha.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // 获取图形验证码，并调用接口发验证码到手机进行验证
                ImageCodeDialogUtils.show(SignUpCaptchaActivity.this, true, websiteConfig, getLoginedUser(), 3, "", mPhone, LoginTypeEnum.MOBILE.getValue(),
						"", userType, new ImageCodeDialogUtils.CallbackListener() {
                            @Override
                            public void okClick(DialogInterface dialog) {
                                sendCaptcha.setEnabled(false);
                                sendCaptcha.setTextColor(Color.parseColor("#bbbbbb"));
                                // onDestroy sets the timer to null, so this guard stops a late
                                // dialog callback from using a destroyed timer.
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                }
                            }
                        }, true);
            }

        });
        btnNext.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The code is trimmed but not checked for emptiness here, so the server decides
				// whether it is valid.
				String code = signup_captcha.getText().toString().trim();
				register(code);
			}
		});
        
        // The label shows whole seconds by integer division, e.g. 45999 ms left shows 45; onFinish
        // enables the button again and shows a resend label.
        countDownTimer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCaptcha.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                sendCaptcha.setEnabled(true);
				sendCaptcha.setText("重新发送");
                sendCaptcha.setTextColor(Color.parseColor("#0EC587"));
            }
        };
        // The resend button starts locked and the countdown runs as soon as the screen opens,
        // before the user has asked for any new code.
        sendCaptcha.setEnabled(false);
        sendCaptcha.setText("60秒后重发");
        sendCaptcha.setTextColor(Color.parseColor("#bbbbbb"));
        countDownTimer.start(); // 开始计时
	}

	/**
	 * 注册
	 */
	private void register(String code) {

		BaseHttpTask register = new BaseHttpTask(this, false);

		// 请求成功回调
		AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// The result is the map built by JsonEntityUtils.register in the data callback
				// below.
				Map<String, Object> map = (Map<String, Object>) result.getObject();
				if(map != null && !map.isEmpty()) {
					int sequence = (int) map.get("sequence");
					String password = (String) map.get("password");
					// With no password or a sequence of 0 there is nothing to log in with, so the
					// user stays on this screen with no message.
					if (Validators.isEmpty(password) || sequence == 0) {
						return;
					}
					moreUserList = (List<SelectUserDto>) map.get("moreUserList");
					// Stores a true flag under the sequence number as key before the login starts.
					getPreferenceModel().putBoolean(String.valueOf(sequence), true);

					autoLogin(sequence, password);
				}
			}
		};
		register.setAsyncTaskSuccessCallback(successCallback);

		AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				if (!Validators.isEmpty(result.getMessage())) {
					ToastUtils.displayTextShort(SignUpCaptchaActivity.this, result.getMessage());
				}
			}
		};
		register.setAsyncTaskFailCallback(failCallback);

		AsyncTaskDataCallback asyncTaskDataCallback = new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.register(jsonObject);
			}
		};
		register.setAsyncTaskDataCallback(asyncTaskDataCallback);

		// An empty ticket is sent because the user is not logged in yet.
		Params ticket = new Params();
		String etohUrl = websiteConfig + "/user/registerByPhone.htm";
		Params url = new Params(etohUrl);
		HashMap<String, String> data = new HashMap<>();
		data.put("verifyCode", code);
		data.put("mobile", mPhone);
		data.put("ownerType", String.valueOf(userType));
		Params params = new Params(data);
		register.execute(ticket, url, params);
	}


	/**
	 * Logs in with the new sequence number as username and the server-issued password. Any stored
	 * identity list is removed first, so one from an earlier account is not kept if this login
	 * stores none.
	 */
	private void autoLogin(int sequence, String password) {
		showLoginingCover();
		LoginUser mLoginUser = new LoginUser();
		mLoginUser.setLoginMode(0);
		mLoginUser.setUsername(String.valueOf(sequence));
		mLoginUser.setPassword(password);
		loginModel = new LoginModel(this, mWebsiteConfig, mLoginUser, true, false, handler);

        getPreferenceModel().removeSystemProperties("jalvilio.selectedIdentity");
		// The login runs through ThreadUtils.schedule rather than in the click handler. The cover
		// is removed only on failure, because a successful login leaves this screen.
		ThreadUtils.schedule(new Runnable() {
			@Override
			public void run() {
				if (!accountLogin()) {
					hideLoginingCover();
				}
			}
		});
	}

	private void showLoginingCover() {
		// The button change is posted through handler, so it runs on the handler's thread even
		// when called from the scheduled login.
		handler.post(new Runnable() {

			@Override
			public void run() {
				btnNext.setEnabled(false);
			}
		});
		ProgressDialogUtils.instance(SignUpCaptchaActivity.this).show("注册成功，正在登录...");
	}

	private void hideLoginingCover() {
		ProgressDialogUtils.instance(SignUpCaptchaActivity.this).dismiss(SignUpCaptchaActivity.this);
		handler.post(new Runnable() {

			@Override
			public void run() {

				btnNext.setEnabled(true);
			}
		});
	}

	/**
	 * 登录操作
	 *
	 * @return 成功返回true，否则返回false
	 */
	private boolean accountLogin() {
		// loginModel must already be built by autoLogin. The login counts as successful only when
		// the result object is a String, which is used as the ticket.
		Results result = loginModel.login();
		if (result.isSuccess() && result.getObject() != null) {
			if (result.getObject() instanceof String) {
				if (!Validators.isEmpty(moreUserList)) {
					String moreUserInfo = JSON.toJSONString(moreUserList, SerializerFeature.DisableCircularReferenceDetect);
					LogUtils.debug("多账号：", "identity count: " + moreUserList.size());
					getPreferenceModel().saveSystemProperties("jalvilio.selectedIdentity", moreUserInfo, Types.STRING);
				}
				hideLoginingCover();
				String ticket = (String) result.getObject();
				// The return value only tells autoLogin whether to remove the cover. Navigation
				// happens inside doLogin.
				doLogin(ticket);
                return true;
			}
		}
		return false;
	}

	private void doLogin(final String ticket) {
		
        // 更新登陆用户信息
        saveUsernameAndPassword(ticket);

        final LoginedUser loginedUser = getLoginedUser();
        
        // 家长用户，需要获取孩子的信息
        if (loginedUser.getUserType() == UserType.PARENT) {
            // The children request is only started here. MainActivity opens without waiting for
            // it, and the list appears in the "children" cache only when the request succeeds.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BaseHttpTask getChildrenInfoTask = new BaseHttpTask(SignUpCaptchaActivity.this, false);

                    // 请求成功回调
                    AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results result) {
                            List<Student> studentList = (List<Student>) result.getObject();
                            CacheUtils.setObjectToCache("children", studentList);
                        }
                    };
                    getChildrenInfoTask.setAsyncTaskSuccessCallback(successCallback);

                    AsyncTaskDataCallback asyncTaskDataCallback = new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getChildrenInfo(jsonObject);
                        }
                    };
                    getChildrenInfoTask.setAsyncTaskDataCallback(asyncTaskDataCallback);

                    Params ticketParams = new Params(loginedUser.getTicket());
                    String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm";
                    Params url = new Params(etohUrl);
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("userId", loginedUser.getUserId());
                    Params params = new Params(data);
                    getChildrenInfoTask.execute(ticketParams, url, params);
                }
            });
        }

        setSoftInputStatus(signup_captcha, false);

        ProgressDialogUtils.instance(SignUpCaptchaActivity.this).dismiss(SignUpCaptchaActivity.this);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(SignUpCaptchaActivity.this, MainActivity.class);
        // Parents start on tab 5 and all other user types on tab 0.
        int currentTab = 0;
        if (getLoginedUser().getUserType() == UserType.PARENT) {
            currentTab = 5;
        }
        intent.putExtra("currentTab", currentTab);
        startActivity(intent);

        finish();
	
	}
	
	/**
	 * 保存登录用户信息到数据库
	 * 
	 */
	private void saveUsernameAndPassword(String ticket) {
		// The existing record is fetched only to choose between insert and update. The saved
		// record keeps the phone as username and the ticket in the password field, with auto-login
		// turned on.
		LoginUser mLoginUser = loginUserDaoAdapter.getLoginUser(selectedRegion, mPhone);
        LoginUser user = new LoginUser();
        user.setRegionId(selectedRegion);
        user.setUsername(mPhone);
        user.setPassword(ticket);
        user.setAutoLogin(true);
        user.setLoginMode(0);

        if (mLoginUser == null) {
        	loginUserDaoAdapter.addLoginUser(user);
        } else {
        	loginUserDaoAdapter.modifyLoginUser(user);
        }
	}

	@Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the button after the screen is gone, and
        // the null lets the okClick guard skip a restart.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
