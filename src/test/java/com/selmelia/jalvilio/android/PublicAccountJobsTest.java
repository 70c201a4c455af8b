package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Public-account and system-notice jobs: signed in through the login screen against the stand-in school server,
 * then on the search screen, the account page it opens and the history that page opens; and the system-notice list
 * NoticeCategoryActivity opens, with the extras it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String SCHOOL_ACCOUNT = "f0000000000000000000000000000001";

    @Before
    public void setUp() throws Exception {
        grantScreenPermissions();
        startSchoolServer();
        signInAs("zhanglaoshi", "teach123");
    }

    @Test
    public void teacherFindsFollowsAndReadsAPublicAccount() throws Exception {
        // the seed has the teacher follow the school account; here she does not yet
        server.store().remove("publicFollows", "userId", TEACHER);
        // a user's taps put the screen in touch mode, where a list takes no focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity search = launch("activity.subscription.SubscriptionSearchActivity", new Intent());
        typeInto(search, "keyWord", "校园号");
        tapView(search, "buttonSearch");
        until(() -> hasText(view(rootOf(search), "searchListView"), "示范一小校园号"), 5000, "the account is not found");
        assertFalse("an account not named was found", hasText(view(rootOf(search), "searchListView"), "家庭教育指南"));
        assertTrue(clickInList(view(rootOf(search), "searchListView"), "示范一小校园号", "btn"));

        Activity page = follow(nextStarted("activity.subscription.SubscriptionDetailActivity", 3000));
        until(() -> hasText(rootOf(page), "100001"), 5000, "the account page is not shown");
        tapView(page, "guanzhu");
        until(() -> server.store().where("publicFollows", "userId", TEACHER).size() == 1, 5000, "the account was not followed");
        assertTrue(SCHOOL_ACCOUNT.equals(server.store().where("publicFollows", "userId", TEACHER).get(0).getString("publicId")));

        tapView(page, "gotoHistoryMsgList");
        Activity history = follow(nextStarted("activity.subscription.SubscriptionMsgHistoryListActivity", 3000));
        until(() -> hasText(rootOf(history), "春季运动会圆满结束") && hasText(rootOf(history), "本周五举行春季运动会"), 5000,
                "the account's messages are not shown");
        assertFalse("another account's message is shown", hasText(rootOf(history), "每天陪孩子读书"));
    }

    @Test
    public void systemNoticesAreListedAndTheirCategoryMarkedRead() throws Exception {
        Activity list = launch("activity.NoticeCategoryMsgListActivity", new Intent()
                .putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        until(() -> hasText(rootOf(list), "升级维护") && hasText(rootOf(list), "两位数乘法练习"), 5000, "the notices are not listed");
        until(() -> server.store().first("systemNotices", "id", "sn1").getBooleanValue("readed")
                && server.store().first("systemNotices", "id", "sn2").getBooleanValue("readed"), 5000,
                "the category was not marked read");
        JSONObject parents = server.store().first("systemNotices", "id", "sn3");
        assertFalse("another user's notice was marked read", parents.getBooleanValue("readed"));
    }
    @Test
    public void teacherReadsAFollowedAccountsMenuThenUnfollowsIt() throws Exception {
        // the seed has the teacher follow the school account
        Activity page = launch("activity.subscription.SubscriptionDetailActivity",
                new Intent().putExtra("publicId", SCHOOL_ACCOUNT));
        until(() -> view(rootOf(page), "rightBtnArea").getVisibility() == android.view.View.VISIBLE, 5000,
                "the account is not shown as followed");

        Activity messages = tapToOpen(page, "gotoMsgList", "activity.subscription.SubscriptionMsgListActivity");
        until(() -> hasText(rootOf(messages), "学校简介") && hasText(rootOf(messages), "更多"), 5000,
                "the menu is not shown");
        assertFalse("a second-level item is shown unopened", hasText(rootOf(messages), "作息时间"));
        ((android.view.View) viewShowing(rootOf(messages), "学校简介").getParent()).performClick();
        idle(100);
        until(() -> hasText(rootOf(messages), "现有24个教学班"), 5000, "the menu's text is not shown");

        tapView(page, "rightBtnArea");
        android.widget.PopupWindow more = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        view(more.getContentView(), "attentionBtn").performClick();
        idle(100);
        assertTrue("no unfollow button", viewShowing(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消关注").performClick());
        until(() -> server.store().where("publicFollows", "userId", TEACHER).isEmpty(), 5000,
                "the account was not unfollowed");
        until(page::isFinishing, 5000, "the account page stays open");
    }
}
