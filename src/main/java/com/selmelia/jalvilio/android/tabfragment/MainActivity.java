/*
 * Hosts the bottom tabs and their pages. onCreate starts the message service and checks the login
 * before building anything; without a usable login it goes to the login page and sets up no UI.
 * initFooter decides which of the six tabs are visible. gotoTab is the one path that switches
 * pages: it remaps hidden tabs, hides the other tabs' fragments, adds or shows the chosen one by
 * tag and records currentTab. currentTab stays -1 until the first switch, is restored after
 * recreation through the saved state, and gates the badge update in onResume. Pages send events
 * through callByFragment, which forwards new-message commands to the message page.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.LoginActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.CommandEnum;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.service.MsgClientService;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;

/**
 * 主页：底部标签（文字来自 AreaPackageConfig.getHomePageFooterText）对应的页面。
 * 标签序号 0 消息、1 学习（旧版）、2 通讯录、3 我、4 工作、5 学习（新版）；工作标签只给开通了办公的老师。
 *
 * Extras: "currentTab" (标签序号), "is_sync_verify" (用保存的登录进来，后台再向服务器验证一次).
 * 登录后启动消息服务，并打开启动页留下的广告地址或外部链接。
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String PARAM_CURRENT_TAB = "currentTab";

    public static final String PARAM_IS_SYNC_VERIFY = "is_sync_verify";

    /** 标签页面的tag前缀，callFragment 用它找页面 */
    public static final String FRAGMENT_TAG_PREFIX = "main.tab.";

    /**
     * These indices address TAB_IDS, TAB_TEXT_IDS, TAB_BADGE_IDS, tabShown and the footer labels
     * in the same order, so changing one order means changing all of them.
     */
    public static final int TAB_MESSAGE = 0;
    public static final int TAB_STUDY = 1;
    public static final int TAB_CONTACTS = 2;
    public static final int TAB_ME = 3;
    public static final int TAB_WORK = 4;
    public static final int TAB_NEW_STUDY = 5;

    private static final int[] TAB_IDS = { R.id.frame_tab0, R.id.frame_tab1, R.id.frame_tab2, R.id.frame_tab3,
            R.id.frame_tab4, R.id.frame_tab5 };
    private static final int[] TAB_TEXT_IDS = { R.id.frame_tab_text0, R.id.frame_tab_text1, R.id.frame_tab_text2,
            R.id.frame_tab_text3, R.id.frame_tab_text4, R.id.frame_tab_text5 };
    private static final int[] TAB_BADGE_IDS = { R.id.frame_tab_badge0, R.id.frame_tab_badge1, R.id.frame_tab_badge2,
            R.id.frame_tab_badge3, R.id.frame_tab_badge4, R.id.frame_tab_badge5 };

    /**
     * Filled by initFooter; the entries are null until it runs.
     */
    private final View[] tabViews = new View[TAB_IDS.length];

    /**
     * Which tabs are visible. gotoTab lands only on a tab marked true here.
     */
    private final boolean[] tabShown = new boolean[TAB_IDS.length];

    /**
     * -1 means no tab has been shown yet, for example when onCreate left early for the login page.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoginedUser user = getLoginedUser();
        // Logged in only when there is a user and checkLoginedUser returns false for it.
        boolean logined = user != null && !BaseActivityUtils.checkLoginedUser(user);
        if (logined) {
            // 登录后启动消息服务，先于基类绑定它：服务随启动拿到登录用户
            Intent service = new Intent(this, MsgClientService.class);
            service.putExtra("LoginUser", user);
            startService(service);
        }
        super.onCreate(savedInstanceState);
        // Returning here leaves currentTab at -1, which onResume relies on to skip the badge
        // lookup on a screen with no footer.
        if (!logined) {
            // 没有可用的登录，回到登录页
            gotoLogin();
            return;
        }
        setContentView(R.layout.frame_main);
        initFooter(user);

        // The tab comes from the intent and defaults to messages. A saved state overrides it, so
        // if the intent asks for 3 but the saved value is 4, the recreated activity opens tab 4.
        int tab = getIntent().getIntExtra(PARAM_CURRENT_TAB, TAB_MESSAGE);
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(PARAM_CURRENT_TAB, tab);
        }
        // Unknown or hidden indices are remapped inside gotoTab, so a bad extra still ends on a
        // valid tab.
        gotoTab(tab);

        if (getIntent().getBooleanExtra(PARAM_IS_SYNC_VERIFY, false)) {
            syncVerify();
        }
        // Runs after the first tab is shown, so the forwarded pages open on top of the home
        // screen.
        openForwardedPages(user);
    }

    /**
     * 启动页留下的去处：点过的启动广告（advertise_url）、从外部链接启动时的地址（forword_uri），各用一次
     */
    private void openForwardedPages(LoginedUser user) {
        // Each key is read, removed and then acted on, so the page opens only once even if
        // onCreate runs again. The empty default means nothing opens when the key is absent.
        String advertiseUrl = (String) getPreferenceModel().getSystemProperties("advertise_url", "", Types.STRING);
        if (!Validators.isEmpty(advertiseUrl)) {
            getPreferenceModel().removeSystemProperties("advertise_url");
            CommonWebViewActivity.showWebViewPageByUrl(this, advertiseUrl);
        }
        String forwordUri = (String) getPreferenceModel().getSystemProperties("forword_uri", "", Types.STRING);
        if (!Validators.isEmpty(forwordUri)) {
            getPreferenceModel().removeSystemProperties("forword_uri");
            BaseActivityUtils.dealQRScanResult(this, user, forwordUri, false, false, null, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. The tab switches only when the
        // extra is present, and the current tab is the fallback value.
        setIntent(intent);
        if (intent.hasExtra(PARAM_CURRENT_TAB)) {
            gotoTab(intent.getIntExtra(PARAM_CURRENT_TAB, currentTab));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentTab is 0 or more only after a tab has been shown, which means the footer exists.
        if (currentTab >= 0) {
            updateContactBadge();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the same tab is restored after recreation.
        outState.putInt(PARAM_CURRENT_TAB, currentTab);
    }

    /**
     * 主页按返回键不关闭，退到后台
     */
    @Override
    protected void onBackPress() {
        // Moves the whole task to the background instead of finishing, so the tabs and their pages
        // keep their state.
        moveTaskToBack(true);
    }

    /**
     * 底部标签：文字按地区取，学习只显示新版或旧版之一，工作只给开通办公的老师
     */
    private void initFooter(LoginedUser user) {
        ViewGroup footerArea = (ViewGroup) findViewById(R.id.frame_footer_area);
        // The footer layout is chosen per area and attached directly to footerArea; the loop below
        // expects all six tab, text and badge ids in it.
        LayoutInflater.from(this).inflate(AreaPackageConfig.getFooterLayout(), footerArea, true);
        String[] labels = AreaPackageConfig.getHomePageFooterText();

        boolean newStudy = AreaPackageConfig.isNewStudy();
        tabShown[TAB_MESSAGE] = true;
        tabShown[TAB_STUDY] = !newStudy;
        tabShown[TAB_CONTACTS] = true;
        tabShown[TAB_ME] = true;
        // Work tab: only for teachers with a non-empty OA domain.
        tabShown[TAB_WORK] = user.isTeacher() && !Validators.isEmpty(user.getOaApiDomain());
        tabShown[TAB_NEW_STUDY] = newStudy;

        // labels[i] assumes the area's footer text has at least six entries, one for each tab
        // index.
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = footerArea.findViewById(TAB_IDS[i]);
            ((TextView) footerArea.findViewById(TAB_TEXT_IDS[i])).setText(labels[i]);
            tabViews[i].setVisibility(tabShown[i] ? View.VISIBLE : View.GONE);
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoTab(index);
                }
            });
        }
    }

    /**
     * 切换到标签；学习的两个版本互相代替，不显示的标签回到消息
     */
    public void gotoTab(int tab) {
        // The two study tabs stand in for each other. For example, with new study on, tabShown[1]
        // is false, so a request for 1 becomes 5.
        if (tab == TAB_STUDY && !tabShown[TAB_STUDY]) {
            tab = TAB_NEW_STUDY;
        } else if (tab == TAB_NEW_STUDY && !tabShown[TAB_NEW_STUDY]) {
            tab = TAB_STUDY;
        }
        // After remapping, any out-of-range or hidden index falls back to messages. For example, a
        // request for the work tab by a non-teacher gives 0.
        if (tab < 0 || tab >= TAB_IDS.length || !tabShown[tab]) {
            tab = TAB_MESSAGE;
        }
        // Re-selecting the current tab does nothing: no transaction and no badge update.
        if (tab == currentTab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every other existing page is hidden, not removed, so pages keep their state between
        // switches.
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment shown = fragmentManager.findFragmentByTag(FRAGMENT_TAG_PREFIX + i);
            if (shown != null && i != tab) {
                transaction.hide(shown);
            }
        }
        // A page is created on its first visit and tagged with prefix plus index; callFragment
        // finds it by that tag.
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_PREFIX + tab);
        if (fragment == null) {
            transaction.add(R.id.frame_content, createFragment(tab), FRAGMENT_TAG_PREFIX + tab);
        } else {
            transaction.show(fragment);
        }
        // Lets the switch run even after the state has been saved, for example from onNewIntent;
        // such a commit can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
        }
        currentTab = tab;
        updateContactBadge();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Maps an index to its page. Any index not listed, TAB_MESSAGE included, gets the default
     * page.
     */
    private Fragment createFragment(int tab) {
        switch (tab) {
        case TAB_STUDY:
            return new Fragment2();
        case TAB_CONTACTS:
            return new Fragment3();
        case TAB_ME:
            return new Fragment4();
        case TAB_WORK:
            return new Fragment5();
        case TAB_NEW_STUDY:
            return new Fragment6();
        default:
            return new Fragment1();
        }
    }

    /**
     * 通讯录标签上的新朋友数
     */
    private void updateContactBadge() {
        // The badge view may be missing from an area's footer layout; in that case the method does
        // nothing.
        TextView badge = (TextView) findViewById(TAB_BADGE_IDS[TAB_CONTACTS]);
        if (badge == null) {
            return;
        }
        int num = getContactNewFriendNum();
        badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        // For example, 120 new friends shows "99+", and 0 hides the badge.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
    }

    /**
     * 页面发来的命令：有新消息时刷新消息页
     */
    @Override
    public void callByFragment(int command, Object... objects) {
        // Only ALL_NEW and MSG_NEW are forwarded to the page tagged for messages; every command
        // refreshes the contacts badge.
        if (command == CommandEnum.ALL_NEW.getValue() || command == CommandEnum.MSG_NEW.getValue()) {
            callFragment(FRAGMENT_TAG_PREFIX + TAB_MESSAGE, command, objects);
        }
        updateContactBadge();
    }

    /**
     * 用保存的登录进来时，后台用保存的账号再登录一次；密码已失效（有网络却登录失败）时回到登录页
     */
    private void syncVerify() {
        String region = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        // No saved account for the region means there is nothing to verify.
        final LoginUser loginUser = new UserModel(this).getLoginUser(region);
        if (loginUser == null) {
            return;
        }
        final LoginModel loginModel = new LoginModel(this, getLoginedUser().getWebsiteConfig(), loginUser, false, false,
                handler);
        // The login runs off the main thread through ThreadUtils; UI work is posted back through
        // handler.
        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                Results results = loginModel.login();
                // On success the notice data is updated and the user stays on the home screen.
                if (results.isSuccess()) {
                    LogUtils.debug(TAG, "sync verify ok");
                    updateNoticeDB();
                } else if (ContextUtils.hasNetwork(MainActivity.this)) {
                    LogUtils.debug(TAG, "sync verify failed: " + results.getMessage());
                    loginUser.setAutoLogin(false);
                    DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
                    // Posted to handler because starting an activity and finishing this one belong
                    // on the main thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            gotoLogin();
                        }
                    });
                }
            }
        });
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The "false" string tells the login page not to log in again automatically; finish then
        // removes the home screen from the back stack.
        intent.putExtra("system.auto.login", "false");
        startActivity(intent);
        finish();
    }
}
