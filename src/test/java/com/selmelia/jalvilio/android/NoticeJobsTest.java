package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Notice jobs, signed in through the login screen against the stand-in school server: the teacher 张老师 writes a
 * unit notice from the unit-notice screen and picks its receivers (classes) through the receiver pickers; a parent
 * reads the received notices and the official announcements; a notice without receivers is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends JobsTestBase {

    private SchoolServer server;

    private void signIn(String user, String password) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        server = SchoolServer.start(0);
        useServer(server);
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        type(login, "usernameEditText", user);
        type(login, "passwordEditText", password);
        tap(login, "loginBtn");
        next("tabfragment.MainActivity", 5000);
    }

    /** The login fetches the user's notice rights in the background; the write entry shows once they are in */
    private void waitForNoticeRights(String userId) throws Exception {
        until(() -> !new NoticeDB(app, userId).getStringValue("school.notice.auth").isEmpty(), 5000,
                "the notice rights did not arrive after login");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void teacherSendsAUnitNoticeToPickedClasses() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tap(notices, "noticeBtn");
        ActivityController<? extends Activity> write = controller(
                next("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        tap(write.get(), "plusClassLayout");

        Activity choose = launch(next("activity.schoolNotice.ChooseReceiverActivity", 5000));
        View types = choose.getWindow().getDecorView();
        assertTrue("departments are not offered", hasText(types, "部门"));
        assertTrue("no class row to tap", clickInList(types, "班级", "itemLayout"));
        Activity classes = launch(next("activity.schoolNotice.ClassActivity", 5000));
        until(() -> hasText(classes.getWindow().getDecorView(), "三年级"), 5000, "the school's grades are not listed");
        tap(classes, "checkBoxAll");
        tap(classes, "entryBtn");
        write.pause().resume();
        idle(100);

        type(write.get(), "content", "下周一举行升旗仪式。");
        tap(write.get(), "rightBtn");
        runService(nextService("service.clazzcircle.SchoolNoticeService", 5000));
        until(() -> server.store().first("notices", "content", "下周一举行升旗仪式。") != null, 5000,
                "the notice was not stored");
        JSONObject sent = server.store().first("notices", "content", "下周一举行升旗仪式。");
        assertEquals("a0000000000000000000000000001001", sent.getString("senderId"));
        assertEquals(3, sent.getIntValue("noticeObjectType"));
        JSONArray to = sent.getJSONArray("receiverIds");
        assertTrue(to.contains("a0000000000000000000000000001002") && to.contains("a0000000000000000000000000001003") && to.contains("a0000000000000000000000000001004"));
        assertFalse("students are not teachers or parents", to.contains("a0000000000000000000000000001005"));
    }

    @Test
    public void parentReadsReceivedNoticesAndAnnouncements() throws Exception {
        signIn("wangjiazhang", "parent123");
        Activity received = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        until(() -> hasText(received.getWindow().getDecorView(), "周五春游"), 5000, "the received notice is not shown");

        Activity official = launch("activity.notice.NoticeActivity", new Intent());
        until(() -> hasText(official.getWindow().getDecorView(), "寒假放假安排"), 5000, "announcements are not shown");
        assertFalse("a teachers' announcement is shown to a parent",
                hasText(official.getWindow().getDecorView(), "教师培训报名"));
    }

    @Test
    public void noticeWithoutReceiverIsRefused() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tap(notices, "noticeBtn");
        Activity write = launch(next("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        int before = server.store().table("notices").size();
        type(write, "content", "没有接收方的通知。");
        tap(write, "rightBtn");
        idle(500);
        assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().table("notices").size());
    }

    // ---- helpers ----

    private Activity launch(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /** Starts the activity an intent names, as the system would, and keeps its controller */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits (running the main looper) for the next started activity of the given name, skipping others */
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

    private void type(Activity a, String idName, String text) {
        ((EditText) view(a.getWindow().getDecorView(), idName)).setText(text);
    }

    private void tap(Activity a, String idName) {
        view(a.getWindow().getDecorView(), idName).performClick();
        idle(100);
    }
}
