package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start's tabs: the teacher, the parent and the student sign in through the login screen and tap each
 * tab of the frame (tabfragment.MainActivity); each tab shows its page. The "me" tab's phone entry hands
 * the phone screens the account they read.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends JobsTestBase {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server = SchoolServer.start(0);
        useServer(server);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void teacherOpensEveryTab() throws Exception {
        Activity tabs = signIn("zhanglaoshi", "teach123");
        walkTabs(tabs, "班级通讯录", "学校入驻");
        // the school has office work on: the teacher's work tab
        tap(tabs, "frame_tab4");
        assertTrue("the work tab is not shown", hasText(page(tabs), "考勤打卡"));

        tap(tabs, "frame_tab3");
        assertTrue(tapRow(tabs, "更换手机号"));
        Intent phone = next("activity.BindOrChangePhoneActivity");
        Object account = phone.getSerializableExtra("account_str");
        assertNotNull("the phone screen gets no account", account);
        assertEquals("13800000001", account.getClass().getMethod("getPhone").invoke(account));
        follow(phone);
    }

    @Test
    public void parentOpensEveryTab() throws Exception {
        Activity tabs = signIn("wangjiazhang", "parent123");
        walkTabs(tabs, "班级通讯录", "我的孩子");
        assertEquals(View.GONE, view(root(tabs), "frame_tab4").getVisibility());
    }

    @Test
    public void studentOpensEveryTab() throws Exception {
        Activity tabs = signIn("wangxiaoming", "stu123");
        walkTabs(tabs, "班级通讯录", "成绩");
        assertEquals(View.GONE, view(root(tabs), "frame_tab4").getVisibility());
    }

    /** Taps the message, study, contacts and me tabs in turn; each shows its own page */
    private void walkTabs(Activity tabs, String contactsRow, String meRow) throws Exception {
        tap(tabs, "frame_tab2");
        assertTrue("the contacts tab is not shown", hasText(page(tabs), contactsRow));
        tap(tabs, "frame_tab3");
        assertTrue("the me tab is not shown", hasText(page(tabs), "退出登录") && hasText(page(tabs), meRow));
        tap(tabs, "frame_tab5");
        until(() -> view(page(tabs), "appListView").getVisibility() == View.VISIBLE
                || view(page(tabs), "no_app_result").getVisibility() == View.VISIBLE, 5000, "the study tab is not shown");
        tap(tabs, "frame_tab0");
        assertTrue("the message tab is not shown", page(tabs).findViewById(id("frame_tab_list")) != null);
    }

    /** Signs in on the login screen and opens the tabs it leads to */
    private Activity signIn(String user, String password) throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        ((EditText) view(root(login), "usernameEditText")).setText(user);
        ((EditText) view(root(login), "passwordEditText")).setText(password);
        view(root(login), "loginBtn").performClick();
        return follow(next("tabfragment.MainActivity"));
    }

    /** The one page (fragment view) shown in the frame's content area */
    private View page(Activity tabs) {
        ViewGroup content = (ViewGroup) view(root(tabs), "frame_content");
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

    private void tap(Activity a, String idName) {
        view(root(a), idName).performClick();
        idle(300);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private Intent next(String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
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
