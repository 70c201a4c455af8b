/*
 * Runs the sign-in screen. onCreate reads the saved region and its WebsiteConfig, wires the views,
 * then may start a sign-in at once from intent extras or from the region's saved auto-login user.
 * Each sign-in goes through login(), which runs LoginModel.login() on a worker thread and passes
 * the Results to dealLoginResults(). That method either posts doLogin() to the main thread through
 * handler, or re-enables the form and, for several identities, shows the chooser, whose pick
 * starts another sign-in. selectedRegion and mWebsiteConfig are shared by all these steps and
 * change only in chooseRegion(); loginModel holds the sign-in in flight.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.LoginDialogListAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LoginUserDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.LoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面: the user picks the region (the only place that writes "jalvilio.selectedRegion"),
 * enters account and password and signs in through {@link LoginModel}. A login that answers with
 * several identities shows the identity chooser. The login is saved as the region's auto-login
 * user and the app goes on to the tabs (or back to the OAuth page that asked for the login).
 *
 * Extras: "system.auto.login" ("false": do not sign in with the saved user), "is.auto.login" with
 * "auto.login.username"/"auto.login.password" (sign in at once with these), "is.cp.login" (the
 * account came from a partner app), {@link OAuthTwoActivity#PARAM_IS_AUTH} with
 * {@link OAuthTwoActivity#PARAM_APP_ID}, and ApEntranceActivity's extras, which are handed on.
 */
public class LoginActivity extends BaseActivity2 {

    /** The extras ApEntranceActivity passes when another app opens this one */
    private static final String[] AP_ENTRANCE_EXTRAS = { "type", "token", "appId", "salt", "securityKey", "objId" };

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.loginLogo)
    private ImageView loginLogo;
    @InjectView(R.id.regionArea)
    private View regionArea;
    @InjectView(R.id.regionName)
    private TextView regionName;
    @InjectView(R.id.usernameEditText)
    private EditText usernameEditText;
    @InjectView(R.id.passwordEditText)
    private EditText passwordEditText;
    @InjectView(R.id.loginBtn)
    private Button loginBtn;
    @InjectView(R.id.forgetPwdBtn)
    private TextView forgetPwdBtn;
    @InjectView(R.id.registerBtn)
    private TextView registerBtn;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread; worker code uses it to reach the views and to start doLogin.
     */
    private Handler handler = new Handler();

    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    /**
     * Region id of the server to sign in to. It starts from the saved preference and changes only
     * when the user picks another region.
     */
    private String selectedRegion;
    /**
     * Config of selectedRegion, or null when no config row exists for it; in that case login()
     * refuses and asks for a region.
     */
    private WebsiteConfig mWebsiteConfig;
    /**
     * The model of the sign-in in flight. It is replaced on each login and on each identity pick,
     * and the worker runnable reads it.
     */
    private LoginModel loginModel;

    /** 登录请求来自第三方授权页 */
    private boolean isAuth;
    /**
     * App id handed back to OAuthTwoActivity after a successful sign-in when isAuth is set.
     */
    private String authAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Must be read before initViews, because showRegion() shows this region's name and its
        // saved account.
        selectedRegion = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        mWebsiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(selectedRegion);

        initViews();
        initEvents();

        Intent intent = getIntent();
        // Read before any sign-in starts, so doLogin, which runs later, knows which page to open.
        isAuth = intent.getBooleanExtra(OAuthTwoActivity.PARAM_IS_AUTH, false);
        authAppId = intent.getStringExtra(OAuthTwoActivity.PARAM_APP_ID);

        // Explicit credentials win over the saved user. The saved user is tried only when
        // system.auto.login is absent or holds any value other than "false".
        if (intent.getBooleanExtra("is.auto.login", false)) {
            String username = intent.getStringExtra("auto.login.username");
            String password = intent.getStringExtra("auto.login.password");
            // 合作方应用给的账号是内部编号，不显示在账号栏
            if (!intent.getBooleanExtra("is.cp.login", false)) {
                usernameEditText.setText(username);
            }
            login(username, password);
        } else if (!"false".equals(intent.getStringExtra("system.auto.login"))) {
            // Only a saved user that is flagged auto-login and has a non-empty password signs in
            // by itself; otherwise the form just shows the account that showRegion filled in.
            LoginUser savedUser = new UserModel(this).getLoginUser(selectedRegion);
            if (savedUser.isAutoLogin() && !Validators.isEmpty(savedUser.getPassword())) {
                login(savedUser.getUsername(), savedUser.getPassword());
            }
        }
    }

    private void initViews() {
        title.setText(R.string.login_title);
        int logo = AreaPackageConfig.getLoginLogo(this);
        // Zero means the area package has no logo of its own, so the layout's image stays.
        if (logo != 0) {
            loginLogo.setImageResource(logo);
        }
        passwordEditText.setFilters(getPasswordInputFilter());
        // Each AreaPackageConfig control flag hides its link when true.
        forgetPwdBtn.setVisibility(AreaPackageConfig.findPwdControl() ? View.GONE : View.VISIBLE);
        registerBtn.setVisibility(AreaPackageConfig.registerControl() ? View.GONE : View.VISIBLE);
        showRegion();
    }

    /**
     * Shows the region's name and puts its last saved account in the account field.
     */
    private void showRegion() {
        regionName.setText(mWebsiteConfig == null ? "" : mWebsiteConfig.getRegionName());
        LoginUser savedUser = new UserModel(this).getLoginUser(selectedRegion);
        usernameEditText.setText(savedUser.getUsername());
        // The password is always cleared, so after a region switch the field never keeps a
        // password typed for the previous region.
        passwordEditText.setText("");
    }

    private void initEvents() {
        regionArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseRegion();
            }
        });

        loginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The account is trimmed but the password is sent as typed, so spaces in a
                // password count.
                String username = usernameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString();
                if (Validators.isEmpty(username)) {
                    ToastUtils.displayTextShort(LoginActivity.this, getString(R.string.login_input_account));
                    return;
                }
                if (Validators.isEmpty(password)) {
                    ToastUtils.displayTextShort(LoginActivity.this, getString(R.string.login_input_password));
                    return;
                }
                login(username, password);
            }
        });

        forgetPwdBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                // Both pages get the region's base URL, or an empty string when no config is
                // loaded.
                intent.putExtra("website", getWebsite());
                startActivity(intent);
            }
        });

        registerBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PersonalRegisterActivity.class);
                intent.putExtra("website", getWebsite());
                startActivity(intent);
            }
        });
    }

    private String getWebsite() {
        return mWebsiteConfig == null ? "" : mWebsiteConfig.getEtohUrl();
    }

    /**
     * Lists the regions of website_config; the chosen one is saved and its server used from then on.
     */
    private void chooseRegion() {
        final List<WebsiteConfig> configs = DBManager.getWebsiteConfigDaoAdapter().getAllWebsiteConfigs();
        String[] names = new String[configs.size()];
        // checked stays -1 when selectedRegion is not in the list, so no item is preselected. For
        // example, with three regions and the saved one second, checked ends as 1.
        int checked = -1;
        for (int i = 0; i < configs.size(); i++) {
            names[i] = configs.get(i).getRegionName();
            if (configs.get(i).getRegionId().equals(selectedRegion)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.login_choose_region)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick takes effect at once: later logins, links and saved users use
                        // this region, and the preference makes it the start region next time.
                        mWebsiteConfig = configs.get(which);
                        selectedRegion = mWebsiteConfig.getRegionId();
                        getPreferenceModel().saveSystemProperties("jalvilio.selectedRegion", selectedRegion,
                                Types.STRING);
                        showRegion();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Signs in on a worker thread; the login model shows a failure itself.
     */
    private void login(final String username, final String password) {
        // Without a config there is no server to call; the toast asks the user to pick a region.
        if (mWebsiteConfig == null) {
            ToastUtils.displayTextShort(this, getString(R.string.login_choose_region));
            return;
        }
        // On success the cover stays up until doLogin dismisses it; dealLoginResults lifts it on
        // every other outcome.
        showLoginingCover();
        LoginUser loginUser = new LoginUser(username, password);
        loginUser.setLoginMode(LoginUser.PWD_MODE);
        loginModel = new LoginModel(this, mWebsiteConfig, loginUser, true, true, handler);
        // 清空掉身份信息
        getPreferenceModel().removeSystemProperties("jalvilio.selectedIdentity");
        ThreadUtils.schedule(new Runnable() {
            public void run() {
                // Runs off the main thread, so dealLoginResults also runs there and must post UI
                // work to handler.
                Results results = loginModel.login();
                dealLoginResults(results, username);
            }
        });
    }

    /**
     * A password String means one identity, signed in; a list means several identities to choose
     * from; anything else is a failure, already shown by the login model.
     */
    @SuppressWarnings("unchecked")
    private void dealLoginResults(Results results, final String username) {
        // For a single identity, the password saved for auto-login is the one in the result, not
        // the one typed, and the cover stays up until doLogin.
        if (results.isSuccess() && results.getObject() instanceof String) {
            final String password = (String) results.getObject();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doLogin(username, password);
                }
            });
            return;
        }
        // Reached on failure and on an identity list; an empty list or any other object just
        // re-enables the form.
        hideLoginingCover();
        if (results.isSuccess() && results.getObject() instanceof ArrayList) {
            final ArrayList<SelectUserDto> sUserList = (ArrayList<SelectUserDto>) results.getObject();
            if (!Validators.isEmpty(sUserList)) {
                // Circular-reference detection is off, so each entry is written out in full rather
                // than as a $ref to an earlier entry.
                String loginstring = JSON.toJSONString(sUserList, SerializerFeature.DisableCircularReferenceDetect);
                // The identity list is kept under jalvilio.selectedIdentity until the next login()
                // removes it.
                getPreferenceModel().saveSystemProperties("jalvilio.selectedIdentity", loginstring, Types.STRING);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showIdentityDialog(sUserList);
                    }
                });
            }
        }
    }

    private void showIdentityDialog(ArrayList<SelectUserDto> sUserList) {
        // This is posted from the worker, so the activity may already be closing; no dialog is
        // shown for a finishing activity.
        if (isFinishing()) {
            return;
        }
        LoginDialog dialog = new LoginDialog(this, R.style.LoginDialog, sUserList,
                new LoginDialogListAdapter.MyClickListener() {
                    @Override
                    public void click(SelectUserDto s, LoginDialog dialog) {
                        dialog.dismiss();
                        // The chosen identity signs in with its sequence number and its own
                        // password.
                        final String sequence = Integer.toString(s.getSequence());
                        showLoginingCover();
                        LoginUser loginUser = new LoginUser(sequence, s.getPassword());
                        loginUser.setLoginMode(LoginUser.PWD_MODE);
                        // A new LoginModel is made for each pick, and loginModel then points at
                        // it, so the worker below reads this sign-in.
                        loginModel = new LoginModel(LoginActivity.this, mWebsiteConfig, loginUser, true, false,
                                handler);
                        ThreadUtils.schedule(new Runnable() {
                            public void run() {
                                // The sequence is passed as the username, so for sequence 3 a
                                // success saves the login under account "3" with the identity's
                                // password.
                                dealLoginResults(loginModel.login(), sequence);
                            }
                        });
                    }
                });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 600 converted by DisplayUtils.getRealPx, and the attributes are written
        // back after show().
        lp.width = DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Saves the login and leaves for the tabs, or for the OAuth page that asked for the login.
     */
    private void doLogin(String username, String password) {
        // Saved first, so the auto-login user exists before the next page opens.
        saveUsernameAndPassword(username, password);
        Intent intent = new Intent();
        if (isAuth) {
            intent.setClass(this, OAuthTwoActivity.class);
            intent.putExtra(OAuthTwoActivity.PARAM_APP_ID, authAppId);
        } else {
            // A login asked for by another app (ApEntranceActivity) hands that app's extras on.
            for (String key : AP_ENTRANCE_EXTRAS) {
                // Only keys that are present are copied, so the target sees a missing extra as
                // missing rather than as a null value.
                if (getIntent().hasExtra(key)) {
                    intent.putExtra(key, getIntent().getStringExtra(key));
                }
            }
            intent.setClass(this, MainActivity.class);
            // If a MainActivity is already in the task, CLEAR_TOP closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        // This dismisses the cover from showLoginingCover, which stays up on the success path
        // until here.
        ProgressDialogUtils.instance(this).dismiss(this);
        finish();
    }

    /**
     * One saved login per region and account: updated when present, added otherwise; it signs in
     * by itself at the next start.
     */
    private void saveUsernameAndPassword(String username, String password) {
        // The new record is always flagged auto-login in password mode, and on an update
        // modifyLoginUser is given the whole new record built from the result's password.
        LoginUser oldLoginUser = loginUserDaoAdapter.getLoginUser(selectedRegion, username);
        LoginUser loginUser = new LoginUser(username, password);
        loginUser.setRegionId(selectedRegion);
        loginUser.setAutoLogin(true);
        loginUser.setLoginMode(LoginUser.PWD_MODE);
        if (oldLoginUser == null) {
            loginUserDaoAdapter.addLoginUser(loginUser);
        } else {
            loginUserDaoAdapter.modifyLoginUser(loginUser);
        }
    }

    private void showLoginingCover() {
        handler.post(new Runnable() {
            public void run() {
                // Posted to handler so the button is changed on the UI thread whatever thread
                // calls this.
                loginBtn.setEnabled(false);
            }
        });
        ProgressDialogUtils.instance(this).show(getString(R.string.login_logining));
    }

    private void hideLoginingCover() {
        ProgressDialogUtils.instance(this).dismiss(this);
        handler.post(new Runnable() {
            public void run() {
                // Re-enabled through handler because dealLoginResults calls this from the worker
                // thread.
                loginBtn.setEnabled(true);
            }
        });
    }

    @Override
    protected void onBackPress() {
        // The login page is the root of the start when no one is signed in: back leaves the app.
        ActivityManager.finishAllActivity();
    }
}
