/*
 * Drives the notice screens: writing a unit notice and picking its receivers through chained
 * picker screens, timing notices and sending them from the unsent tab, reading notices as a
 * parent, and checking unread counts. The writing screen is built through an ActivityController,
 * not follow, so the test can pause and resume it after a picker closes. Its resume code then runs
 * again, as it would when the user returns to it. Sends go through services, which the test
 * catches with nextService and runs with runService; the results are checked in the server's
 * store. The helpers find list rows by text, step through the date and time dialogs of timed
 * sending, and build controllers from caught intents.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.db.NoticeDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Notice jobs, signed in through the login screen against the stand-in school server: the teacher 张老师 writes a
 * unit notice from the unit-notice screen and picks its receivers (classes) through the receiver pickers; a parent
 * reads the received notices and the official announcements; a notice without receivers is refused; a timed unit or
 * class-circle notice waits in 待发送 until 立即发送; a parent's score notice reads its text once its template comes, and
 * once read loses its unread count on the categories and the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest extends JobsTestBase {

    /**
     * Grants the audio and camera permissions on top of the defaults before the server starts and
     * the login runs. The unread-count test does its own sequence because it also needs the IM
     * server.
     */
    private void signIn(String user, String password) throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        startSchoolServer();
        signInAs(user, password);
    }

    /** The login fetches the user's notice rights in the background; the write entry shows once they are in */
    private void waitForNoticeRights(String userId) throws Exception {
        // The rights are stored locally per user under school.notice.auth. An empty value means
        // they have not arrived, so the wait keeps reading until the value is non-empty or 5000 ms
        // pass.
        until(() -> !new NoticeDB(app, userId).getStringValue("school.notice.auth").isEmpty(), 5000,
                "the notice rights did not arrive after login");
    }

    @Test
    public void teacherSendsAUnitNoticeToPickedClasses() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tapView(notices, "noticeBtn");
        // Kept as a controller so that pause and resume can be called on the write screen once the
        // pickers return.
        ActivityController<? extends Activity> write = controller(
                nextStarted("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        tapView(write.get(), "plusClassLayout");

        Activity choose = follow(nextStarted("activity.schoolNotice.ChooseReceiverActivity", 5000));
        View types = rootOf(choose);
        assertTrue("departments are not offered", hasText(types, "部门"));
        // The 班级 row of the receiver types leads to the class picker.
        assertTrue("no class row to tap", clickInList(types, "班级", "itemLayout"));
        Activity classes = follow(nextStarted("activity.schoolNotice.ClassActivity", 5000));
        until(() -> hasText(rootOf(classes), "三年级"), 5000, "the school's grades are not listed");
        // Selects every class, then confirms, which closes the picker.
        tapView(classes, "checkBoxAll");
        tapView(classes, "entryBtn");
        // Pausing and resuming reruns the write screen's resume code, which a user's return from
        // the picker would trigger.
        write.pause().resume();
        idle(100);

        typeInto(write.get(), "content", "下周一举行升旗仪式。");
        tapView(write.get(), "rightBtn");
        // The send button starts a service, which the test catches and runs itself so that the
        // request reaches the server.
        runService(nextService("service.clazzcircle.SchoolNoticeService", 5000));
        until(() -> server.store().first("notices", "content", "下周一举行升旗仪式。") != null, 5000,
                "the notice was not stored");
        JSONObject sent = server.store().first("notices", "content", "下周一举行升旗仪式。");
        assertEquals("a0000000000000000000000000001001", sent.getString("senderId"));
        // The stored notice must carry noticeObjectType 3 when classes are picked.
        assertEquals(3, sent.getIntValue("noticeObjectType"));
        JSONArray to = sent.getJSONArray("receiverIds");
        // The receivers are the teacher and parent accounts of the picked classes; the student
        // account 1005 is left out.
        assertTrue(to.contains("a0000000000000000000000000001002") && to.contains("a0000000000000000000000000001003") && to.contains("a0000000000000000000000000001004"));
        assertFalse("students are not teachers or parents", to.contains("a0000000000000000000000000001005"));
    }

    @Test
    public void classPickerShowsTheTeacherIdentityItSendsAsTicked() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        // 班级 in the receiver types opens the picker with no identities given
        Activity classes = launch("activity.schoolNotice.ClassActivity", new Intent());
        until(() -> hasText(rootOf(classes), "三年级"), 5000, "the school's grades are not listed");
        // With no identities given, the teacher box shows ticked and the parent box unticked.
        assertTrue("the teacher identity is sent but its box is unticked",
                ((android.widget.CheckBox) view(rootOf(classes), "teacherCheckBtn")).isChecked());
        assertFalse(((android.widget.CheckBox) view(rootOf(classes), "parentCheckBtn")).isChecked());
    }

    @Test
    public void timedNoticeToAllTeachersWaitsUnsentUntilSentNow() throws Exception {
        signIn("zhanglaoshi", "teach123");
        waitForNoticeRights("a0000000000000000000000000001001");
        String words = "周三下午的教研活动改到周四。";
        Activity notices = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        tapView(notices, "noticeBtn");
        ActivityController<? extends Activity> write = controller(
                nextStarted("activity.clazzcircle.SchoolSendNoticeActivity", 5000));
        typeInto(write.get(), "content", words);
        // The time is set before the receivers are picked, and the write screen keeps it across
        // its pause and resume.
        sendTomorrow(write.get());
        tapView(write.get(), "plusClassLayout");
        Activity choose = follow(nextStarted("activity.schoolNotice.ChooseReceiverActivity", 5000));
        assertTrue(clickInList(rootOf(choose), "常用联系人", "itemLayout"));
        Activity common = follow(nextStarted("activity.schoolNotice.CommonActivity", 5000));
        // Picks the 全校老师 group from the common contacts list.
        assertTrue(clickInList(rootOf(common), "全校老师", "contactItem"));
        tapView(common, "entryBtn");
        write.pause().resume();
        tapView(write.get(), "rightBtn");
        runService(nextService("service.clazzcircle.SchoolNoticeService", 5000));
        until(() -> server.store().first("notices", "content", words) != null, 5000, "the notice was not stored");
        JSONObject timed = server.store().first("notices", "content", words);
        // A notice timed for tomorrow is stored with status unsent instead of being delivered.
        assertEquals("unsent", timed.getString("status"));
        assertTrue("李老师 is a teacher of the school",
                timed.getJSONArray("receiverIds").contains("a0000000000000000000000000001002"));

        // The notice should now appear in the 待发送 tab of the screen that opened the write screen.
        tapView(notices, "unSendTab");
        until(() -> hasText(rootOf(notices), words), 5000, "the timed notice is not in 待发送");
        assertTrue(clickInList(rootOf(notices), words, "sendArea"));
        // Tapping the row's send area asks for confirmation; shownDialog waits up to 2000 ms for
        // the dialog that holds veriftBtn.
        Dialog sure = shownDialog(null, "veriftBtn", 2000);
        view(sure.getWindow().getDecorView(), "veriftBtn").performClick();
        // Confirming flips the same stored row's status to sent.
        until(() -> "sent".equals(timed.getString("status")), 5000, "立即发送 did not send it");
    }

    @Test
    public void timedClassCircleNoticeWaitsInItsUnsentTabUntilSentNow() throws Exception {
        signIn("zhanglaoshi", "teach123");
        String words = "下周五下午家长会，请准时参加。";
        // The circle screen and the write screen share one intent, so both act on class c1.
        Intent c1 = new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班");
        // The circle screen is launched first and stays alive, so its unsent tab can be checked
        // after the send.
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity", c1);
        Activity write = launch("activity.clazzcircle.ClassSendNoticeActivity", c1);
        typeInto(write, "content", words);
        sendTomorrow(write);
        tapView(write, "rightBtn");
        runService(nextService("service.clazzcircle.NewShareService", 5000));
        until(() -> server.store().first("classShares", "words", words) != null, 5000, "the notice was not stored");
        JSONObject timed = server.store().first("classShares", "words", words);
        // A timed share is stored with a sendTime still in the future.
        assertTrue("a timed notice is sent at once", timed.getLongValue("sendTime") > System.currentTimeMillis());

        tapView(circle, "unSendTab");
        until(() -> hasText(rootOf(circle), words), 5000, "the timed notice is not in 待发送");
        assertTrue(clickInList(rootOf(circle), words, "sendBtn"));
        Dialog sure = shownDialog(null, "veriftBtn", 2000);
        view(sure.getWindow().getDecorView(), "veriftBtn").performClick();
        // Sending now is recognised by the stored sendTime having moved to the present or earlier.
        until(() -> timed.getLongValue("sendTime") <= System.currentTimeMillis(), 5000, "立即发送 did not send it");
    }

    @Test
    public void parentReadsReceivedNoticesAndAnnouncements() throws Exception {
        signIn("wangjiazhang", "parent123");
        Activity received = launch("activity.unitnotice.UnitNoticeActivity", new Intent());
        until(() -> hasText(rootOf(received), "周五春游"), 5000, "the received notice is not shown");

        Activity official = launch("activity.notice.NoticeActivity", new Intent());
        until(() -> hasText(rootOf(official), "寒假放假安排"), 5000, "announcements are not shown");
        // Announcements are filtered by role: a teachers' announcement must not reach the parent
        // account.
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
        // The row count is taken before the send so the test can show that nothing was added.
        int before = server.store().table("notices").size();
        typeInto(write, "content", "没有接收方的通知。");
        tapView(write, "rightBtn");
        idle(500);
        // The refusal is shown as a toast, and the store keeps the same number of notice rows.
        assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().table("notices").size());
    }

    @Test
    public void scoreNoticeReadsItsTemplatedTextAtTheFirstOpening() throws Exception {
        signIn("wangjiazhang", "parent123");
        Activity list = launch("activity.NoticeCategoryMsgListActivity",
                new Intent().putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        // The notice's text comes from a template, so the test waits for the filled-in line
        // instead of asserting at once.
        until(() -> viewShowing(rootOf(list), "王小明 在 期中考试 中的成绩已发布") != null, 5000,
                "the score notice does not read its text");
        assertTrue(viewShowing(rootOf(list), "总分：187") != null);
        assertTrue("no 返回 on the list", hasText(view(rootOf(list), "returnBtn"), "返回"));
        // The row's own timeTag stays hidden, so the time is not printed twice.
        assertFalse("the row prints its time twice", view(rootOf(list), "timeTag").isShown());
    }

    @Test
    public void readSystemNoticesLoseTheirUnreadCounts() throws Exception {
        // Starts its own sequence because the unread counts also need the IM server. signInAs
        // returns the main intent, which is followed again later.
        grantScreenPermissions();
        startSchoolServer();
        startImServer();
        Intent main = signInAs("wangjiazhang", "parent123");
        Activity tabs = follow(main);
        // The longest wait in the file, 10000 ms, for the badge of the 系统消息 row to show 1.
        until(() -> showsOne(rootOf(tabs), "系统消息", "frame_item_badge"), 10000, "the 系统消息 row shows no count");
        Activity categories = follow(openRow(rootOf(tabs), "系统消息", "activity.NoticeCategoryActivity"));
        assertTrue("系统通知 shows no count", showsOne(rootOf(categories), "系统通知", "unReadText"));
        assertTrue(clickInList(rootOf(categories), "系统通知", "itemLayout"));
        // Tapping the category opens its message list, which is caught and launched.
        Activity list = follow(nextStarted("activity.NoticeCategoryMsgListActivity", 5000));
        until(() -> hasText(rootOf(list), "总分：187"), 5000, "the notices are not listed");
        // the list is read once its load has come back and told the server
        until(() -> server.store().where("systemNotices", "userId", "a0000000000000000000000000001004").stream()
                .allMatch(n -> n.getBooleanValue("readed")), 5000, "the server was not told");
        // the tabs and the categories read their counts again when they show
        Activity tabsAgain = follow(main);
        // Following the main intent again builds fresh tabs and categories, which read their
        // counts anew and must show none.
        assertFalse("the 系统消息 row keeps its count", showsOne(rootOf(tabsAgain), "系统消息", "frame_item_badge"));
        Activity again = follow(openRow(rootOf(tabsAgain), "系统消息", "activity.NoticeCategoryActivity"));
        assertFalse("系统通知 keeps its count", showsOne(rootOf(again), "系统通知", "unReadText"));
    }

    // ---- helpers ----

    /** Whether the list row that shows the text shows the count 1 in its view of the given id */
    private boolean showsOne(View v, String text, String idName) {
        // Within one list, the first row showing the text decides the answer, and later rows of
        // that list are not checked. A false answer lets the search go on into other child views.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, text)) {
                    return hasText(view(row, idName), "1");
                }
            }
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsOne(((ViewGroup) v).getChildAt(i), text, idName)) {
                return true;
            }
        }
        return false;
    }

    /** 定时发送 on the write screen: tomorrow, at the time of day the time picker offers */
    private void sendTomorrow(Activity write) {
        // the framework's clock (Robolectric's, from 1970) is set a minute past the app's, so the date picker's day
        // does not start before its minimum, now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
        // The timer button opens a dialog whose 定时发送 entry then opens the date picker, so the
        // latest dialog changes between these steps.
        tapView(write, "chooseTimer");
        assertTrue(tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定时发送"));
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Tomorrow comes from the JVM's calendar. Calendar.add carries across month ends: from the
        // 31st of January it gives the 1st of February. Calendar.MONTH is zero-based, as
        // updateDate expects.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog open after the date is accepted. Its positive button then
        // takes the offered time of day.
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Starts the activity an intent names, as the system would, and keeps its controller */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        // The caught intent names its class explicitly, so Class.forName can load it. setup takes
        // the activity through create, start and resume and returns the controller for later
        // lifecycle calls.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
