package com.selmelia.jalvilio.android.tabfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

/**
 * 先声英语 (the English-learning app). The first commit has only the keys under which it keeps its
 * tokens in the user's NoticeDB; Main clears them when an update asks for it and the settings
 * screens when the cache is cleared. Keys are prefixes (cleared with deleteStartWith).
 *
 * The study tab opens it with the app code ({@link #PARAM_APP_CODE}) of one of its modules: practice
 * (xslx), homework (xszy) and dubbing (xspy) are module pages shown here; the mock exam (xsmk) is a
 * module screen opened through its route.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appCode = getIntent().getStringExtra(PARAM_APP_CODE);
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
        if (savedInstanceState == null) {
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
            getSupportFragmentManager().beginTransaction().add(R.id.frame_xsyy_content, fragment).commit();
        }
    }
}
