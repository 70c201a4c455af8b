package com.galnerex.mrouter;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.mrouter.callback.RouterNavCallback;

/**
 * Opens the screens of the host and of the learning modules by their ARouter paths, so that no
 * module needs another's classes. The modules' route tables (com.alibaba.android.arouter.routes)
 * name the dubbing, H5 and mock-exam screens; the login and pay screens belong to the host, and a
 * path no table names ends in the callback's {@code onLost}.
 */
public class CoreRouter {

    /** Login screen of the host */
    public static final String LOGIN_ACTIVITY_LOGIN = "/login/activity_login";
    /** VIP pay screen of the host */
    public static final String PAY_ACTIVITY_VIP_INFO = "/pay/activity_vip_info";
    /** Web screen of the H5 module; reads {@link #EXTRA_URL} */
    public static final String H5_ACTIVITY_BROWSER = "/h5/activity_browser";
    /** Answer sheet home of a mock exam */
    public static final String MOCK_EXAM_ACTIVITY_ANSWER_HOME = "/mock_exam/activity_answer_home";
    /** Score report of a mock exam */
    public static final String MOCK_EXAM_ACTIVITY_SCHOOL_REPORT = "/mock_exam/activity_school_report";

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_PAPER_ID = "paperId";
    public static final String EXTRA_MOCK_TASK_ID = "mockTaskId";
    public static final String EXTRA_PAPER_TYPE = "paperType";
    public static final String EXTRA_DISPLAY_HOME_AS_UP = "isDisplayHomeAsUpEnabled";

    private static CoreRouter sCoreRouter;

    private CoreRouter() {
    }

    public static synchronized CoreRouter getInstance() {
        if (sCoreRouter == null) {
            sCoreRouter = new CoreRouter();
        }
        return sCoreRouter;
    }

    /**
     * Opens the host's login screen (after a logout), from the application context.
     */
    public void loginActivityLogin() {
        ARouter.getInstance().build(LOGIN_ACTIVITY_LOGIN).navigation();
    }

    public void payActivityVipInfo(Activity activity, RouterNavCallback callback) {
        ARouter.getInstance().build(PAY_ACTIVITY_VIP_INFO).navigation(activity, callback);
    }

    /**
     * @param url page the pay screen shows (the H5 member center or pay page)
     */
    public void payActivityVipInfo(Activity activity, String url, RouterNavCallback callback) {
        ARouter.getInstance().build(PAY_ACTIVITY_VIP_INFO)
                .withString(EXTRA_URL, url)
                .navigation(activity, callback);
    }

    /**
     * Opens url in the H5 module's web screen.
     */
    public void h5ActivityBrowser(Activity activity, String url, RouterNavCallback callback) {
        ARouter.getInstance().build(H5_ACTIVITY_BROWSER)
                .withString(EXTRA_URL, url)
                .navigation(activity, callback);
    }

    public void mockExamActivityAnswerHome(Activity activity, String paperId, String mockTaskId,
                                           String paperType, boolean isDisplayHomeAsUpEnabled,
                                           RouterNavCallback callback) {
        ARouter.getInstance().build(MOCK_EXAM_ACTIVITY_ANSWER_HOME)
                .withString(EXTRA_PAPER_ID, paperId)
                .withString(EXTRA_MOCK_TASK_ID, mockTaskId)
                .withString(EXTRA_PAPER_TYPE, paperType)
                .withBoolean(EXTRA_DISPLAY_HOME_AS_UP, isDisplayHomeAsUpEnabled)
                .navigation(activity, callback);
    }

    public void mockExamActivitySchoolReport(Activity activity, String mockTaskId,
                                             boolean isDisplayHomeAsUpEnabled,
                                             RouterNavCallback callback) {
        ARouter.getInstance().build(MOCK_EXAM_ACTIVITY_SCHOOL_REPORT)
                .withString(EXTRA_MOCK_TASK_ID, mockTaskId)
                .withBoolean(EXTRA_DISPLAY_HOME_AS_UP, isDisplayHomeAsUpEnabled)
                .navigation(activity, callback);
    }
}
