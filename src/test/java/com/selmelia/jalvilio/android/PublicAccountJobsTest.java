package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.WebsiteConfigDaoAdapter;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.helper.WebsiteConfigHelper;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Public-account and system-notice jobs: signed in through the login screen against the stand-in school server,
 * then on the search screen, the account page it opens and the history that page opens; and the system-notice list
 * NoticeCategoryActivity opens, with the extras it sends. The tests wait (skip) until those screens are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String SCHOOL_ACCOUNT = "f0000000000000000000000000000001";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String screen : new String[] { "activity.LoginActivity", "activity.subscription.SubscriptionSearchActivity",
                "activity.subscription.SubscriptionDetailActivity", "activity.subscription.SubscriptionMsgHistoryListActivity",
                "activity.NoticeCategoryMsgListActivity" }) {
            assumeTrue(screen + " is not in the build yet", exists(APP + screen));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = SchoolServer.start(0);
        WebsiteConfigHelper.initWebsiteConfigs(app);
        WebsiteConfigDaoAdapter configs = DBManager.getWebsiteConfigDaoAdapter();
        for (WebsiteConfig c : configs.getAllWebsiteConfigs()) {
            c.setEtohUrl(server.baseUrl());
            configs.mdoifyWebsiteConfigs(c);
        }
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        ((EditText) view(root(login), "usernameEditText")).setText("zhanglaoshi");
        ((EditText) view(root(login), "passwordEditText")).setText("teach123");
        view(root(login), "loginBtn").performClick();
        next("tabfragment.MainActivity", 5000);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void teacherFindsFollowsAndReadsAPublicAccount() throws Exception {
        // a user's taps put the screen in touch mode, where a list takes no focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity search = launch("activity.subscription.SubscriptionSearchActivity", new Intent());
        EditText keyWord = (EditText) view(root(search), "keyWord");
        keyWord.requestFocus();
        keyWord.setText("校园号");
        view(root(search), "buttonSearch").performClick();
        until(() -> hasText(view(root(search), "searchListView"), "示范一小校园号"), 5000, "the account is not found");
        assertFalse("an account not named was found", hasText(view(root(search), "searchListView"), "家庭教育指南"));
        assertTrue(clickInList(view(root(search), "searchListView"), "示范一小校园号", "btn"));

        Activity page = follow(next("activity.subscription.SubscriptionDetailActivity", 3000));
        until(() -> hasText(root(page), "100001"), 5000, "the account page is not shown");
        view(root(page), "guanzhu").performClick();
        until(() -> server.store().where("publicFollows", "userId", TEACHER).size() == 1, 5000, "the account was not followed");
        assertTrue(SCHOOL_ACCOUNT.equals(server.store().where("publicFollows", "userId", TEACHER).get(0).getString("publicId")));

        view(root(page), "gotoHistoryMsgList").performClick();
        Activity history = follow(next("activity.subscription.SubscriptionMsgHistoryListActivity", 3000));
        until(() -> hasText(root(history), "春季运动会圆满结束") && hasText(root(history), "本周五举行春季运动会"), 5000,
                "the account's messages are not shown");
        assertFalse("another account's message is shown", hasText(root(history), "每天陪孩子读书"));
    }

    @Test
    public void systemNoticesAreListedAndTheirCategoryMarkedRead() throws Exception {
        Activity list = launch("activity.NoticeCategoryMsgListActivity", new Intent()
                .putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        until(() -> hasText(root(list), "升级维护") && hasText(root(list), "两位数乘法练习"), 5000, "the notices are not listed");
        until(() -> server.store().first("systemNotices", "id", "sn1").getBooleanValue("readed")
                && server.store().first("systemNotices", "id", "sn2").getBooleanValue("readed"), 5000,
                "the category was not marked read");
        JSONObject parents = server.store().first("systemNotices", "id", "sn3");
        assertFalse("another user's notice was marked read", parents.getBooleanValue("readed"));
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static boolean exists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private Intent next(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && (APP + name).equals(intent.getComponent().getClassName())) {
                return intent;
            }
            idle(50);
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started, waiting for " + name);
    }
}
