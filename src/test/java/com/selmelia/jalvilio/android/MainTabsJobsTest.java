package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.entity.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's tabs: the teacher, the parent and the student sign in through the login screen and tap each
 * tab of the frame (tabfragment.MainActivity); each tab shows its page. The contacts tab's class and school rows
 * open their members, the teacher's "me" tab opens the exam list, and its phone entry hands the phone screens the
 * account they read.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends JobsTestBase {

    @Before
    public void setUp() throws Exception {
        grantScreenPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        startSchoolServer();
    }

    @Test
    public void teacherOpensEveryTab() throws Exception {
        Activity tabs = follow(signInAs("zhanglaoshi", "teach123"));
        walkTabs(tabs, "班级通讯录", "成绩");
        // the school has office work on: the teacher's work tab
        tapTab(tabs, "frame_tab4");
        assertTrue("the work tab is not shown", hasText(page(tabs), "考勤打卡"));

        // the class and the school rows open their members, not the contact picker
        tapTab(tabs, "frame_tab2");
        assertTrue(tapRow(tabs, "三年级(1)班"));
        Intent clazz = nextStarted("activity.AddressBookClassActivity", 5000);
        assertEquals("c1", clazz.getStringExtra("groupId"));
        assertFalse("the class contacts open as a picker", clazz.getBooleanExtra("calss_mul", false));
        assertTrue(tapRow(tabs, "示范第一小学"));
        assertEquals("s1", nextStarted("activity.AddressBookSchoolActivity", 5000).getStringExtra("schoolId"));

        tapTab(tabs, "frame_tab3");
        // the teacher's exam list
        assertTrue(tapRow(tabs, "成绩"));
        nextStarted("activity.ScoreManageFaActivity", 5000);
        assertTrue(tapRow(tabs, "更换手机号"));
        Intent phone = nextStarted("activity.BindOrChangePhoneActivity", 5000);
        Account account = (Account) phone.getSerializableExtra("account_str");
        assertNotNull("the phone screen gets no account", account);
        assertEquals("13800000001", account.getPhone());
        // under it the 个人资料 that the phone change returns to
        assertEquals(APP + "activity.ProfileActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        follow(phone);
    }

    @Test
    public void parentOpensEveryTab() throws Exception {
        Activity tabs = follow(signInAs("wangjiazhang", "parent123"));
        walkTabs(tabs, "班级通讯录", "我的孩子");
        assertEquals(View.GONE, view(rootOf(tabs), "frame_tab4").getVisibility());
        // 绑定孩子 is the notice for a parent with no child
        tapTab(tabs, "frame_tab3");
        assertFalse("a parent with children gets the no-child notice", hasText(page(tabs), "绑定孩子"));
    }

    @Test
    public void loginFieldShowsTheAccountThatLoggedOut() throws Exception {
        logOut(follow(signInAs("zhanglaoshi", "teach123")));
        // the saved logins are stamped to the second
        Thread.sleep(1100);
        Activity login = logOut(follow(signInAs("wangjiazhang", "parent123")));
        assertEquals("wangjiazhang", ((TextView) view(rootOf(login), "usernameEditText")).getText().toString());
    }

    @Test
    public void studentOpensEveryTab() throws Exception {
        Activity tabs = follow(signInAs("wangxiaoming", "stu123"));
        walkTabs(tabs, "班级通讯录", "课程表");
        assertEquals(View.GONE, view(rootOf(tabs), "frame_tab4").getVisibility());
    }

    @Test
    public void noNetworkRowComesAndGoesWithTheNetwork() throws Exception {
        Activity tabs = follow(signInAs("zhanglaoshi", "teach123"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertTrue("no 网络连接不可用 row with the network off", hasText(page(tabs), "网络连接不可用"));
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertFalse("网络连接不可用 stays with the network back", hasText(page(tabs), "网络连接不可用"));
    }

    /** Taps the message, study, contacts and me tabs in turn; each shows its own page */
    private void walkTabs(Activity tabs, String contactsRow, String meRow) throws Exception {
        tapTab(tabs, "frame_tab2");
        assertTrue("the contacts tab is not shown", hasText(page(tabs), contactsRow));
        tapTab(tabs, "frame_tab3");
        assertTrue("the me tab is not shown", hasText(page(tabs), "退出登录") && hasText(page(tabs), meRow));
        tapTab(tabs, "frame_tab5");
        until(() -> view(page(tabs), "appListView").getVisibility() == View.VISIBLE
                || view(page(tabs), "no_app_result").getVisibility() == View.VISIBLE, 5000, "the study tab is not shown");
        tapTab(tabs, "frame_tab0");
        // the message tab's list
        view(page(tabs), "frame_tab_list");
    }

    /** The one page (fragment view) shown in the frame's content area */
    private View page(Activity tabs) {
        ViewGroup content = (ViewGroup) view(rootOf(tabs), "frame_content");
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertTrue("two pages shown at once", shown == null);
                shown = content.getChildAt(i);
            }
        }
        assertNotNull("no page shown", shown);
        return shown;
    }

    /** Taps the row of the shown list page that has the title */
    private boolean tapRow(Activity tabs, String title) {
        ListView list = (ListView) view(page(tabs), "frame_tab_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), title)) {
                list.performItemClick(null, i, i);
                idle(100);
                return true;
            }
        }
        return false;
    }

    /** 我 → 退出登录; returns the login screen it opens */
    private Activity logOut(Activity tabs) throws Exception {
        tapTab(tabs, "frame_tab3");
        assertTrue(tapRow(tabs, "退出登录"));
        return follow(nextStarted("activity.LoginActivity", 5000));
    }

    /** Taps a tab and lets its page come up */
    private void tapTab(Activity tabs, String idName) {
        tapView(tabs, idName);
        idle(200);
    }
}
