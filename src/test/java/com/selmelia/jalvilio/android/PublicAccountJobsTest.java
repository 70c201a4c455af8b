/*
 * Drives the subscription screens as the signed-in teacher and checks both what the screens show
 * and the rows the school server's store holds afterwards. Screens are launched or reached by
 * tapping views found by id name or text, and each result is polled with until because loads and
 * posts finish asynchronously. Some tests edit the store before a screen opens, for example
 * removing a follow or adding messages and accounts, so that the screen shows the case being
 * tested. rowShowing builds list rows straight from the adapter, so rows that are off screen are
 * checked too.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

    /**
     * TEACHER is the user id that the store keys the signed-in teacher's follow rows by, and
     * SCHOOL_ACCOUNT is the publicId of the seeded account that the tests follow, read and
     * unfollow.
     */
    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String SCHOOL_ACCOUNT = "f0000000000000000000000000000001";

    /**
     * The server must be running before signInAs, since signing in goes through the login screen
     * against it.
     */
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
        // The search screen is empty until a word is typed and the search button tapped.
        Activity search = launch("activity.subscription.SubscriptionSearchActivity", new Intent());
        typeInto(search, "keyWord", "校园号");
        tapView(search, "buttonSearch");
        until(() -> hasText(view(rootOf(search), "searchListView"), "示范一小校园号"), 5000, "the account is not found");
        // The search must return only matching accounts, not the whole seeded list.
        assertFalse("an account not named was found", hasText(view(rootOf(search), "searchListView"), "家庭教育指南"));
        // clickInList must report that it tapped the btn view in the row that names the account.
        assertTrue(clickInList(view(rootOf(search), "searchListView"), "示范一小校园号", "btn"));

        // The tap starts the account page, which is waited for for up to 3000 ms and then opened.
        Activity page = follow(nextStarted("activity.subscription.SubscriptionDetailActivity", 3000));
        // The page counts as loaded only once the account's details text appears.
        until(() -> hasText(rootOf(page), "100001"), 5000, "the account page is not shown");
        tapView(page, "guanzhu");
        // Because the follow row was removed at the start of the test, exactly one row here means
        // the tap stored a single follow; a duplicate row would fail the check.
        until(() -> server.store().where("publicFollows", "userId", TEACHER).size() == 1, 5000, "the account was not followed");
        assertTrue(SCHOOL_ACCOUNT.equals(server.store().where("publicFollows", "userId", TEACHER).get(0).getString("publicId")));

        tapView(page, "gotoHistoryMsgList");
        Activity history = follow(nextStarted("activity.subscription.SubscriptionMsgHistoryListActivity", 3000));
        // Both of the school account's messages have to appear.
        until(() -> hasText(rootOf(history), "春季运动会圆满结束") && hasText(rootOf(history), "本周五举行春季运动会"), 5000,
                "the account's messages are not shown");
        // A message belonging to another account must be filtered out of this account's history.
        assertFalse("another account's message is shown", hasText(rootOf(history), "每天陪孩子读书"));
    }

    @Test
    public void historyShowsTheTimeOfAMessageDaysOlderThanTheOneAbove() throws Exception {
        // the account's messages are 1700001000000 and 1700002000000; this one is three days older
        JSONObject old = (JSONObject) server.store().first("publicMsgs", "id", "pm1").clone();
        old.put("id", "pm0");
        old.put("remark", "上周的家长会通知");
        // 3 * 24 * 3600 * 1000 = 259200000 ms, so createTime = 1700001000000 - 259200000 =
        // 1699741800000.
        old.put("createTime", 1700001000000L - 3 * 24 * 3600 * 1000L);
        server.store().insert("publicMsgs", old);
        Activity history = launch("activity.subscription.SubscriptionMsgHistoryListActivity",
                new Intent().putExtra("publicId", SCHOOL_ACCOUNT));
        android.widget.ListView list = (android.widget.ListView) view(rootOf(history), "listView");
        until(() -> hasText(list, "上周的家长会通知"), 5000, "the older message is not shown");
        // The row is taken from the adapter and not from the screen, so it is found even when it
        // is scrolled out of view.
        View row = rowShowing(list, "上周的家长会通知");
        // The time label is checked on the older message's own row.
        assertTrue("the older message's time is hidden", view(row, "time").getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchScrolledToTheEndOfItsFirstPageShowsTheNext() throws Exception {
        // fifteen accounts match the word: ten on the first page, five on the next
        for (int i = 1; i <= 15; i++) {
            // Each copy starts from the school account row and drops its id, so no copy inserts
            // the seeded account's id.
            JSONObject p = (JSONObject) server.store().first("publicAccounts", "id", SCHOOL_ACCOUNT).clone();
            p.remove("id");
            // For i = 1 to 15, 'A' + i gives the letters B to P, so the names run 测试校园号B to
            // 测试校园号P.
            p.put("name", "测试校园号" + (char) ('A' + i));
            p.put("publicCode", "2000" + i);
            // displayOrder runs from 11 to 25 and follows the same order as the letters.
            p.put("displayOrder", 10 + i);
            server.store().insert("publicAccounts", p);
        }
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity search = launch("activity.subscription.SubscriptionSearchActivity", new Intent());
        typeInto(search, "keyWord", "测试校园号");
        tapView(search, "buttonSearch");
        android.widget.AbsListView list = (android.widget.AbsListView) view(rootOf(search), "searchListView");
        // K comes from i = 10, the tenth match, so it ends the first page; L (i = 11) starts the
        // next page.
        until(() -> hasText(list, "测试校园号K"), 5000, "the first page is not shown");
        assertFalse("the next page is shown unasked", hasText(list, "测试校园号L"));

        // a finger drags the list to its end and lets go
        for (int state : new int[] {android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            // Scrolling by one pixel less than the list's height, repeated until the list cannot
            // move down, ends with the last row shown.
            while (list.canScrollVertically(1)) {
                list.scrollListBy(list.getHeight() - 1);
            }
            // reportScrollStateChange is not public, so it is called through reflection to send
            // the list's scroll listener a touch-scroll state and then an idle state, once for
            // each pass of the loop.
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list,
                    "reportScrollStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, state));
        }
        // P comes from i = 15, so the second page must show all five remaining matches, L to P.
        until(() -> hasText(list, "测试校园号L") && hasText(list, "测试校园号P"), 5000, "the next page is not shown");
    }

    @Test
    public void systemNoticesAreListedAndTheirCategoryMarkedRead() throws Exception {
        // The extras name the category (nc1) and give its title.
        Activity list = launch("activity.NoticeCategoryMsgListActivity", new Intent()
                .putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        until(() -> hasText(rootOf(list), "升级维护") && hasText(rootOf(list), "两位数乘法练习"), 5000, "the notices are not listed");
        // Opening the category must mark both of the signed-in user's notices, sn1 and sn2, as
        // readed in the store.
        until(() -> server.store().first("systemNotices", "id", "sn1").getBooleanValue("readed")
                && server.store().first("systemNotices", "id", "sn2").getBooleanValue("readed"), 5000,
                "the category was not marked read");
        JSONObject parents = server.store().first("systemNotices", "id", "sn3");
        // sn3 must stay unread, because marking is limited to the user's own notices.
        assertFalse("another user's notice was marked read", parents.getBooleanValue("readed"));
    }
    @Test
    public void noticeBodyEndingOneCharacterAfterItsLastLineShowsEachLineOnce() throws Exception {
        Activity page = launch("activity.subscription.SubscriptionDetailActivity", new Intent().putExtra("publicId", SCHOOL_ACCOUNT));
        // rightBtnArea becoming visible shows that the seeded follow has loaded.
        until(() -> view(rootOf(page), "rightBtnArea").getVisibility() == View.VISIBLE, 5000, "the account is not shown as followed");
        // The notice is written to the app's local database and does not go through the server.
        com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail notice = new com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail(
                "pmNotice", TEACHER, SCHOOL_ACCOUNT, 11, "", "", "", "", new java.util.Date(), false, false, "", "", false, "");
        // The body ends with the single character 。 after the closing L tag.
        notice.setNoticeMsg("{\"body\":\"<L>全体教师下午三点开会</L>。\"}");
        com.selmelia.jalvilio.android.db.DBManager.getSubMsgDetailDaoAdapter().addDetails(notice);

        Activity messages = tapToOpen(page, "gotoMsgList", "activity.subscription.SubscriptionMsgListActivity");
        android.widget.ListView list = (android.widget.ListView) view(rootOf(messages), "listView");
        until(() -> hasText(list, "全体教师下午三点开会"), 5000, "the notice is not shown");
        View row = rowShowing(list, "全体教师下午三点开会");
        android.view.ViewGroup body = (android.view.ViewGroup) view(row, "noticeContent");
        // The last child of the notice body holds the text that follows the line, and that text
        // must not contain the line again.
        assertFalse("the text after the line repeats it", hasText(body.getChildAt(body.getChildCount() - 1), "全体教师"));
    }

    @Test
    public void teacherReadsAFollowedAccountsMenuThenUnfollowsIt() throws Exception {
        // the seed has the teacher follow the school account
        Activity page = launch("activity.subscription.SubscriptionDetailActivity",
                new Intent().putExtra("publicId", SCHOOL_ACCOUNT));
        // The seed has the teacher follow the account, so the page shows the followed state.
        until(() -> view(rootOf(page), "rightBtnArea").getVisibility() == android.view.View.VISIBLE, 5000,
                "the account is not shown as followed");

        Activity messages = tapToOpen(page, "gotoMsgList", "activity.subscription.SubscriptionMsgListActivity");
        until(() -> hasText(rootOf(messages), "学校简介") && hasText(rootOf(messages), "更多"), 5000,
                "the menu is not shown");
        // Second-level menu items stay hidden until their parent item is opened.
        assertFalse("a second-level item is shown unopened", hasText(rootOf(messages), "作息时间"));
        ((android.view.View) viewShowing(rootOf(messages), "学校简介").getParent()).performClick();
        idle(100);
        until(() -> hasText(rootOf(messages), "现有24个教学班"), 5000, "the menu's text is not shown");

        // The followed-state button opens a popup window, and its attention button then opens a
        // dialog that offers the unfollow.
        tapView(page, "rightBtnArea");
        android.widget.PopupWindow more = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        view(more.getContentView(), "attentionBtn").performClick();
        idle(100);
        assertTrue("no unfollow button", viewShowing(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消关注").performClick());
        until(() -> server.store().where("publicFollows", "userId", TEACHER).isEmpty(), 5000,
                "the account was not unfollowed");
        // After unfollowing, the account page closes itself.
        until(page::isFinishing, 5000, "the account page stays open");
    }

    /**
     * Creates each row with a null convertView, so every position is inflated afresh and the views
     * returned are not attached to the list. Returns the first row whose text contains the given
     * text, or null when no row does.
     */
    private View rowShowing(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (hasText(v, text)) {
                return v;
            }
        }
        return null;
    }
}
