package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.util.List;

/**
 * My-classes jobs: signed in through the login screen against the stand-in school server (on a free port, the
 * regions of website_config pointed at it), then on the screens "my classes" opens (create, search and join,
 * members), with the intents those callers send; checked in the server's store. A class that audits joins leaves
 * an application the head teacher agrees to in the notice list. The school manages its classes in the app
 * (mapType 100), which shows the create and join buttons. The tests wait (skip) until those screens are in the
 * build.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClassJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String STUDENT = "a0000000000000000000000000001005";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assumeTrue("the login screen is not in the build yet", exists(APP + "activity.LoginActivity"));
        for (String name : new String[] { "MyClassActivity", "MyClassToAddActivity", "MyClassCreateActivity",
                "MyClassSearchAddActivity", "MyClassSearchAddTwoActivity", "MyClassMemberActivity" }) {
            assumeTrue(name + " is not in the build yet", exists(APP + "activity.myclass." + name));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = SchoolServer.start(0);
        server.store().first("schools", "id", "s1").put("mapType", 100);
        pointRegionsAt(server.baseUrl());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void teacherCreatesAClassAStudentJoinsBySearchAndTheTeacherRemovesHim() throws Exception {
        login("zhanglaoshi", "teach123");
        Activity classes = launch("activity.myclass.MyClassActivity", new Intent());
        Activity toAdd = open(classes, "addClassBtnArea", "activity.myclass.MyClassToAddActivity");
        Activity create = open(toAdd, "createClassBtn", "activity.myclass.MyClassCreateActivity");
        type(create, "nameEt", "四年级(3)班");
        type(create, "infoEt", "新班级");
        tap(create, "rightBtn2");
        until(() -> server.store().first("classes", "name", "四年级(3)班") != null, 5000,
                "the class was not created");
        JSONObject clazz = server.store().first("classes", "name", "四年级(3)班");
        String classId = clazz.getString("id");
        assertEquals(TEACHER, clazz.getString("headTeacherId"));
        assertNotNull("the teacher is not in his class", member(classId, TEACHER));

        login("wangxiaoming", "stu123");
        Activity search = launch("activity.myclass.MyClassSearchAddActivity", new Intent());
        type(search, "searchEt", clazz.getString("inviteCode"));
        tap(search, "searchBtn");
        Activity join = follow(next("activity.myclass.MyClassSearchAddTwoActivity", 5000));
        assertTrue("the class found is not shown", hasText(root(join), "四年级(3)班"));
        tap(join, "rightBtn2");
        until(() -> member(classId, STUDENT) != null, 5000, "the student did not join");
        assertEquals(1, member(classId, STUDENT).getIntValue("memberType"));

        login("zhanglaoshi", "teach123");
        Activity members = launch("activity.myclass.MyClassMemberActivity",
                new Intent().putExtra("groupId", classId).putExtra("headTeacherId", TEACHER));
        ViewGroup tabs = (ViewGroup) view(root(members), "txlTabs");
        until(() -> tabs.getChildCount() == 2, 5000, "the member tabs are not shown");
        tabs.getChildAt(1).performClick();
        tap(members, "rightBtn1");
        assertTrue("the student is not listed", clickInList(root(members), "王小明", "checkBox"));
        tap(members, "rightBtn2");
        until(() -> member(classId, STUDENT) == null, 5000, "the student was not removed");
        assertNotNull("the head teacher was removed too", member(classId, TEACHER));
    }

    @Test
    public void aJoinWaitsForTheHeadTeacherWhenTheClassAuditsJoins() throws Exception {
        assumeTrue("the notice list is not in the build yet", exists(APP + "activity.NoticeCategoryMsgListActivity"));
        String student = "a0000000000000000000000000001006";
        login("zhanglaoshi", "teach123");
        Activity setting = launch("activity.myclass.MyClassSettingActivity", new Intent().putExtra("class_id", "c1")
                .putExtra("school_id", "s1").putExtra("head_teacher_id", TEACHER));
        // the box shows a class never set as auditing (the app's local default); off, then on again
        JSONObject c1 = server.store().first("classes", "id", "c1");
        tap(setting, "checkBox");
        until(() -> c1.containsKey("needAudit"), 5000, "the audit setting was not sent");
        tap(setting, "checkBox");
        until(() -> c1.getIntValue("needAudit") == 1, 5000,
                "the audit of joins was not turned on");

        login("200006", "stu123");
        Activity search = launch("activity.myclass.MyClassSearchAddActivity", new Intent());
        type(search, "searchEt", "c1");
        tap(search, "searchBtn");
        Activity join = follow(next("activity.myclass.MyClassSearchAddTwoActivity", 5000));
        tap(join, "rightBtn2");
        until(() -> server.store().first("classApplies", "userId", student) != null, 5000, "no application was left");
        assertEquals("the student joined before the audit", null, member("c1", student));

        login("zhanglaoshi", "teach123");
        Activity notices = launch("activity.NoticeCategoryMsgListActivity",
                new Intent().putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        until(() -> hasText(root(notices), "王小红申请加入"), 5000,
                "the head teacher does not see the application");
        assertTrue("no agree button", clickText(root(notices), "同意"));
        until(() -> member("c1", student) != null, 5000, "the agreed student is not in the class");
    }

    // ---- helpers ----

    /** Points every region of website_config (what the login screen signs in against) at the given server */
    private void pointRegionsAt(String url) throws Exception {
        Object dao = Class.forName(APP + "db.DBManager").getMethod("getWebsiteConfigDaoAdapter").invoke(null);
        List<?> configs = (List<?>) dao.getClass().getMethod("getAllWebsiteConfigs").invoke(dao);
        Class<?> type = Class.forName(APP + "entity.WebsiteConfig");
        Object rows = Array.newInstance(type, configs.size());
        for (int i = 0; i < configs.size(); i++) {
            type.getMethod("setEtohUrl", String.class).invoke(configs.get(i), url);
            Array.set(rows, i, configs.get(i));
        }
        dao.getClass().getMethod("mdoifyWebsiteConfigs", rows.getClass()).invoke(dao, rows);
    }

    /** Taps the first shown view with exactly this text (in list rows as the adapter draws them) */
    private boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            idle(100);
            return true;
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (clickText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject member(String classId, String userId) {
        for (JSONObject m : server.store().where("classMembers", "classId", classId)) {
            if (userId.equals(m.getString("userId"))) {
                return m;
            }
        }
        return null;
    }

    private void login(String user, String password) throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        type(login, "usernameEditText", user);
        type(login, "passwordEditText", password);
        tap(login, "loginBtn");
        next("tabfragment.MainActivity", 5000);
    }

    /** Taps a view and starts the screen it opens */
    private Activity open(Activity from, String idName, String screen) throws Exception {
        tap(from, idName);
        return follow(next(screen, 5000));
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

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private void tap(Activity a, String idName) {
        view(root(a), idName).performClick();
        idle(100);
    }

    private void type(Activity a, String idName, String text) {
        EditText e = (EditText) view(root(a), idName);
        e.requestFocus();
        e.setText(text);
    }
}
