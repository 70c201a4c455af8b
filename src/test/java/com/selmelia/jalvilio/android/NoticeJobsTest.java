package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.db.NoticeDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Notice jobs, signed in through the login screen against the stand-in school server: the teacher 张老师 writes a
 * unit notice from the unit-notice screen and picks its receivers (classes) through the receiver pickers; a parent
 * reads the received notices and the official announcements; a notice without receivers is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends JobsTestBase {

    private void signIn(String user, String password) throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        startSchoolServer();
        signInAs(user, password);
    }

    /** The login fetches the user's notice rights in the background; the write entry shows once they are in */
    private void waitForNoticeRights(String userId) throws Exception {
        until(() -> !new NoticeDB(app, userId).getStringValue("school.notice.auth").isEmpty(), 5000,
                "the notice rights did not arrive after login");
    }

    @Test
    public void teacherSendsAUnitNoticeToPickedClasses() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tapView(notices, "noticeBtn");
        ActivityController<? extends Activity> write = controller(
                nextStarted("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        tapView(write.get(), "plusClassLayout");

        Activity choose = follow(nextStarted("activity.schoolNotice.ChooseReceiverActivity", 5000));
        View types = rootOf(choose);
        assertTrue("departments are not offered", hasText(types, "部门"));
        assertTrue("no class row to tap", clickInList(types, "班级", "itemLayout"));
        Activity classes = follow(nextStarted("activity.schoolNotice.ClassActivity", 5000));
        until(() -> hasText(rootOf(classes), "三年级"), 5000, "the school's grades are not listed");
        tapView(classes, "checkBoxAll");
        tapView(classes, "entryBtn");
        write.pause().resume();
        idle(100);

        typeInto(write.get(), "content", "下周一举行升旗仪式。");
        tapView(write.get(), "rightBtn");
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
        until(() -> hasText(rootOf(received), "周五春游"), 5000, "the received notice is not shown");

        Activity official = launch("activity.notice.NoticeActivity", new Intent());
        until(() -> hasText(rootOf(official), "寒假放假安排"), 5000, "announcements are not shown");
        assertFalse("a teachers' announcement is shown to a parent",
                hasText(rootOf(official), "教师培训报名"));
    }

    @Test
    public void noticeWithoutReceiverIsRefused() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tapView(notices, "noticeBtn");
        Activity write = follow(nextStarted("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        int before = server.store().table("notices").size();
        typeInto(write, "content", "没有接收方的通知。");
        tapView(write, "rightBtn");
        idle(500);
        assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().table("notices").size());
    }

    // ---- helpers ----

    /** Starts the activity an intent names, as the system would, and keeps its controller */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
