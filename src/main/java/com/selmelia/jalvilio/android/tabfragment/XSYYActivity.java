package com.selmelia.jalvilio.android.tabfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.ui.entity.UserInfoEntity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

/**
 * 先声英语 (the English-learning app). The first commit has only the keys under which it keeps its
 * tokens in the user's NoticeDB; Main clears them when an update asks for it and the settings
 * screens when the cache is cleared. Keys are prefixes (cleared with deleteStartWith).
 *
 * The study tab opens it with the app code ({@link #PARAM_APP_CODE}) of one of its modules: practice
 * (xslx), homework (xszy) and dubbing (xspy) are module pages shown here; the mock exam (xsmk) is a
 * module screen opened through its route. Before a module opens, its backend's access token goes to
 * BuildConfigs: the one kept under {@link #ACCESS_TOKEN}, or, when none is kept, the one the
 * modules' own login ({@code /user/account/login}, with the signed-in user's account) gives, which
 * is then kept.
 */
public class XSYYActivity extends FragmentActivity {

    private static final String TAG = "XSYYActivity";

    public static final String ACCESS_TOKEN = "xsyy.access.token";

    public static final String LOGIN_TOKEN = "xsyy.login.token";

    /** 应用编码（AppTypeEnum 的 code） */
    public static final String PARAM_APP_CODE = "param.app.code";

    /** 模块页面（按类名加载，模块可以单独编入） */
    private static final String PRACTICE_FRAGMENT = "com.ixnevel.practice.ui.PracticeFragment";
    private static final String HOMEWORK_FRAGMENT = "com.ixnevel.mhomework.ui.HomeWorkFragment";
    private static final String DUBBING_FRAGMENT = "com.ixnevel.dubbing.ui.DubbingFragment";
    private static final String MOCK_EXAM_PATH = "/mock_exam/activity_answer_home";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appCode = getIntent().getStringExtra(PARAM_APP_CODE);
        LoginedUser user = ApplicationConfigHelper.getLastLoginedUserInfo();
        final NoticeDB noticeDB = new NoticeDB(this, user.getUserId());
        String accessToken = noticeDB.getStringValue(ACCESS_TOKEN);
        if (!Validators.isEmpty(accessToken)) {
            BuildConfigs.getInstance().setAccessToken(accessToken);
            openModule(appCode);
            return;
        }
        // 没有保存的token时用本用户的账号登录先声英语，保存它给的token
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<Object>() {

            @Override
            public void onSuccessful(RequestTypeEnum requestType, Object result) {
                String token = ((UserInfoEntity) result).getUser_Token();
                noticeDB.setStringValue(ACCESS_TOKEN, token);
                BuildConfigs.getInstance().setAccessToken(token);
                if (!isFinishing()) {
                    openModule(appCode);
                }
            }

            @Override
            public void onFaild(String errormsg) {
                ToastUtils.displayTextShort(XSYYActivity.this, errormsg);
                finish();
            }
        };
        requestUtil.sendLoginRequest(user.getUsername(), user.getPassword());
    }

    /**
     * 打开应用编码对应的模块页面或模块界面
     */
    private void openModule(String appCode) {
        if (AppTypeEnum.XSMK.getCode().equals(appCode)) {
            ARouter.getInstance().build(MOCK_EXAM_PATH).navigation(this);
            finish();
            return;
        }
        String fragmentName = null;
        if (AppTypeEnum.XSLX.getCode().equals(appCode)) {
            fragmentName = PRACTICE_FRAGMENT;
        } else if (AppTypeEnum.XSZY.getCode().equals(appCode)) {
            fragmentName = HOMEWORK_FRAGMENT;
        } else if (AppTypeEnum.XSPY.getCode().equals(appCode)) {
            fragmentName = DUBBING_FRAGMENT;
        }
        if (fragmentName == null) {
            ToastUtils.displayTextShort(this, "暂不支持该应用");
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frame_xsyy_content);
        setContentView(container);
        // 页面已由保存的状态恢复时不再添加
        if (getSupportFragmentManager().findFragmentById(R.id.frame_xsyy_content) == null) {
            Bundle args = new Bundle();
            // 模块页面显示返回箭头
            args.putBoolean("isDisplayHomeAsUpEnabled", true);
            Fragment fragment;
            try {
                fragment = Fragment.instantiate(this, fragmentName, args);
            } catch (Fragment.InstantiationException e) {
                LogUtils.error(TAG, "no module page " + fragmentName, e);
                ToastUtils.displayTextShort(this, "暂不支持该应用");
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.frame_xsyy_content, fragment).commitAllowingStateLoss();
        }
    }
}
