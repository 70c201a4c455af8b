/*
 * Robolectric tests that drive the app's attendance and office-document screens end to end. Each
 * test signs in, edits or seeds records in the server's JSON store, and launches activities by
 * class name. It taps views by their id names, waits with until for the screen or the store to
 * change, then asserts on both. The document tests open, pass on, send back, sign, register and
 * forward documents. The list tests page through the 发文 and 收文 lists with made-up pull gestures,
 * searches and dropped networks, and check page sizes of ten and that each load asks for the right
 * page.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtania.app.pdf.PDFViewerActivity;
import com.selmelia.jalvilio.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDoc;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attendance and office-document jobs, run as a teacher runs them: signed in through the login screen
 * against the stand-in school server (also the OA server of school s1), then on the screens the work and
 * attendance entries open, found by class and view id names as the start driver finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceOfficeJobsTest extends JobsTestBase {

    @Before
    public void setUp() throws Exception {
        // The location permission is granted before any screen opens, and the server starts before
        // sign-in because sign-in talks to it.
        grantScreenPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startSchoolServer();
        signInAs("zhanglaoshi", "teach123");
    }

    @After
    public void clearLocation() {
        // amap.location is a JVM-wide property, so without clearing it one test's location fix
        // would carry into later tests.
        System.clearProperty("amap.location");
    }

    @Test
    public void teacherClocksInSeesMonthAndDayAndAppliesForMissedClock() throws Exception {
        // every day is a working day whose work starts at midnight, so today's clock-in is late at any hour
        JSONObject place = server.store().first("attendancePlaces", "schoolId", "s1");
        place.put("restDays", new JSONArray());
        place.put("workStart", "00:00");
        place.put("split", "23:59");
        // The fix is set before the clock screen launches, so its first location already has it.
        System.setProperty("amap.location", "39.9087,116.3975");
        Activity clock = launch("attendancefragment.AttendanceMainActivity", new Intent());
        until(() -> shown(clock, "btnToWork"), 5000, "the clock-in screen did not load");
        idle(500);
        tapView(clock, "btnToWork");
        // The confirmation may not appear within 1.5 s; the test goes on either way, so both app
        // paths pass.
        Dialog confirm = shownDialog(null, "okBtn", 1500);
        if (confirm != null) {
            view(confirm.getWindow().getDecorView(), "okBtn").performClick();
        }
        // The clock is stored asynchronously, so the test waits on the store rather than on the
        // screen.
        until(() -> !server.store().where("attendanceClocks", "userId", "a0000000000000000000000000001001").isEmpty(), 5000, "no clock stored");
        JSONObject stored = server.store().where("attendanceClocks", "userId", "a0000000000000000000000000001001").get(0);
        assertEquals(LocalDate.now().toString(), stored.getString("date"));
        assertEquals("示范第一小学", stored.getString("clockPlace"));

        Activity month = launch("activity.attendance.AttendanceCalendarActivity",
                new Intent().putExtra("attTime", System.currentTimeMillis()));
        until(() -> ((ViewGroup) view(rootOf(month), "att_cal_detail_area")).getChildCount() > 0,
                5000, "today's clock is not in the month calendar");
        // a late clock shows how long after today's start of work it was
        assertEquals("1", stored.getString("clockState"));
        // Minutes late, rounded up: clockTime minus local midnight, plus 59,999 ms, divided by
        // 60,000. For example, a clock at 09:05:30 is 545.5 minutes, which gives 546, and since
        // that is 60 or more the text expected is "迟到9小时" (546/60). A clock at 00:00:20 gives
        // "迟到1分钟".
        long minutes = (stored.getLongValue("clockTime") - LocalDate.now().atTime(LocalTime.MIDNIGHT)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 59_999) / 60_000;
        assertTrue("the calendar does not show how late", hasText(rootOf(month),
                "迟到" + (minutes >= 60 ? minutes / 60 + "小时" : minutes + "分钟")));

        // This is the start of yesterday in the system zone, given to the day screen under "time".
        long yesterday = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Activity day = launch("activity.attendance.AttendanceDetailActivity", new Intent().putExtra("time", yesterday));
        // The wait needs exactly two child rows; any other count fails after 5 s.
        until(() -> ((ViewGroup) view(rootOf(day), "att_cal_detail_area")).getChildCount() == 2,
                5000, "yesterday's two missed clocks are not shown");

        // the clock's result, then the prompt of yesterday's missed 上班: its 申请补卡 opens the apply form
        view(shownDialog(null, "okBtn", 5000).getWindow().getDecorView(), "okBtn").performClick();
        // This dialog is found by its cancleBtn but closed with its okBtn.
        view(shownDialog(null, "cancleBtn", 5000).getWindow().getDecorView(), "okBtn").performClick();
        Activity apply = follow(nextStarted("activity.officedoc.AttendanceApplyActivity", 5000));
        // the form has its title bar with 返回, and the reason field stands above 提交
        assertTrue(hasText(view(rootOf(apply), "returnWriteBtn"), "返回"));
        // This is a layout check: the reason field's bottom edge must not pass the top of the
        // submit button.
        assertTrue(view(rootOf(apply), "content").getBottom() <= view(rootOf(apply), "submit").getTop());
        typeInto(apply, "content", "外出开会忘记打卡");
        tapView(apply, "submit");
        // The form finishing is taken as the sign that the apply was accepted.
        until(apply::isFinishing, 5000, "the apply was not taken");
        JSONObject applied = server.store().where("attendanceApplies", "userId", "a0000000000000000000000000001001").get(0);
        assertEquals("1", applied.getString("type"));
        assertEquals(LocalDate.now().minusDays(1).toString(), applied.getString("date"));
        assertEquals("外出开会忘记打卡", applied.getString("remark"));
        // yesterday's apply leaves today's clocked row as it is
        idle(500);
        // This is the clock activity launched first, read again after the apply form has closed.
        assertTrue(hasText(rootOf(clock), "打卡时间"));
        assertFalse(hasText(rootOf(clock), "审批中"));
    }

    @Test
    public void restDayScreenLocatesAgainWhenShownAgain() throws Exception {
        // every day is a rest day, so today has no attendance periods; coming back to the screen locates again
        JSONObject place = server.store().first("attendancePlaces", "schoolId", "s1");
        // Days 1 to 7 are all listed as rest days.
        place.put("restDays", new JSONArray(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        System.setProperty("amap.location", "39.9087,116.3975");
        // The activity is built through a controller rather than launch, so the test can pause and
        // resume the same instance.
        ActivityController<? extends Activity> clock = Robolectric.buildActivity(
                Class.forName(APP + "attendancefragment.AttendanceMainActivity").asSubclass(Activity.class)).setup();
        // Each round pauses, resumes and idles 200 ms, and until repeats rounds until the address
        // text names the school or 5 s pass.
        until(() -> {
            clock.pause().resume();
            idle(200);
            return ((TextView) view(rootOf(clock.get()), "address")).getText().toString().contains("示范第一小学");
        }, 5000, "the fix was not taken after locating again");
    }

    @Test
    public void pendingAndHandledListsShowTheTeachersDocuments() throws Exception {
        // These five sub-app codes are the same ones that docIntent and openOfficeList pass.
        Activity work = launch("workFragment.WorkMainActivity", new Intent()
                .putExtra("subApps", new String[] { "W0501", "W0502", "W0503", "W0504", "W0505" }));
        until(() -> hasText(rootOf(work), "关于做好期末考试工作的通知"), 5000, "pending 督办 not listed");
        tapView(work, "layoutTab2");
        until(() -> hasText(rootOf(work), "关于冬季作息时间调整的通知"), 5000, "handled 督办 not listed");
        tapView(work, "xueXiBaoBtn");
        until(() -> hasText(rootOf(work), "关于开展校园安全检查的通知"), 5000, "pending 阅办 not listed");
    }

    @Test
    public void openAndPassOn() throws Exception {
        // A minimal one-page PDF is written as text and encoded as ISO-8859-1, so each character
        // is one byte and fileSize equals the array length.
        byte[] pdf = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R]"
                + " /Count 1 >> endobj\n3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes("ISO-8859-1");
        JSONObject attachment = new JSONObject();
        attachment.put("id", "att1");
        attachment.put("objectId", "od1");
        attachment.put("fileName", "考试安排.pdf");
        attachment.put("extName", "pdf");
        attachment.put("fileSize", pdf.length);
        // putFile stores the bytes and returns the key that the attachment record refers to.
        attachment.put("fileKey", server.store().putFile("office", "exam.pdf", "application/pdf", pdf, "a0000000000000000000000000001002"));
        // The attachment is appended to od1's array before the document opens, so the detail
        // screen's load includes it.
        server.store().first("officeDocs", "archId", "od1").getJSONArray("attachment").add(attachment);

        // The arguments are module, type, archId and taskId; t1 is the task whose state is later
        // polled for "done".
        Activity doc = openDoc("3", "3", "od1", "t1");
        until(() -> hasText(rootOf(doc), "关于做好期末考试工作的通知"), 5000, "document not opened");
        // the title starts with its urgency tag, as the lists show it: the four characters the detail colours
        assertEquals("[急件]关于做好期末考试工作的通知", ((TextView) view(rootOf(doc), "officedoc_title_id")).getText().toString());
        // the attachment is downloaded (to the SD card) and opened in the app's own (evtania) PDF viewer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue("no attachment row", clickInList(rootOf(doc), "考试安排", "attachmentLayout"));
        Intent open = nextView(5000);
        // Resolving the intent checks that the app's own PDFViewerActivity handles it.
        assertEquals(PDFViewerActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The viewer is built from that same intent, and it must stay open and take the file name
        // as its title.
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, open).setup().get();
        assertFalse("the viewer could not open the attachment", viewer.isFinishing());
        assertEquals("考试安排.pdf", viewer.getTitle().toString());

        tapView(doc, "step_pz");
        Activity audit = follow(nextStarted("activity.officedoc.OfficeDetailAuditActivity", 2000));
        // the mode key is a picture with its word (手写, then 键盘 in the handwriting mode), not a bare shape
        Drawable hand = view(rootOf(audit), "rightBtn").getBackground();
        tapView(audit, "rightBtnArea");
        assertTrue("the mode key is a bare shape",
                hand instanceof BitmapDrawable && view(rootOf(audit), "rightBtn").getBackground() instanceof BitmapDrawable);
        // Different constant states show that the picture itself changed, not just the drawable
        // instance.
        assertNotEquals(hand.getConstantState(), view(rootOf(audit), "rightBtn").getBackground().getConstantState());
        // A second tap switches the mode key back before the comment is typed.
        tapView(audit, "rightBtnArea");
        typeInto(audit, "audit_edit", "同意");
        tapView(audit, "audit_ok_btn");
        until(() -> "done".equals(task("t1").getString("state")), 5000, "the document was not passed on");
        JSONArray history = server.store().first("officeDocs", "archId", "od1").getJSONArray("history");
        assertEquals("同意", history.getJSONObject(history.size() - 1).getString("textComment"));
        assertNotNull("the next handler got no task", openTaskOf("a0000000000000000000000000001002", "od1"));
    }

    @Test
    public void expandKeyShowsTheFurtherAttributes() throws Exception {
        JSONArray attrs = server.store().first("officeDocs", "archId", "od1").getJSONArray("attrs");
        for (String name : new String[] { "密级", "份数", "印发日期" }) {
            attrs.add(new JSONObject().fluentPut("id", name).fluentPut("name", name).fluentPut("value", "无"));
        }
        Activity doc = openDoc("3", "3", "od1", "t1");
        until(() -> hasText(rootOf(doc), "份数"), 5000, "document not opened");
        assertFalse(hasText(rootOf(doc), "印发日期"));
        // the key shows (展开), then, selected, another picture (收起) over the fourth attribute
        ImageView key = (ImageView) view(rootOf(doc), "office_detail_xq_image_id");
        assertNotNull("the expand key draws nothing", key.getDrawable());
        Drawable closed = key.getDrawable().getCurrent();
        tapView(doc, "office_detail_xq_id");
        assertTrue(hasText(rootOf(doc), "印发日期"));
        assertNotSame(closed, key.getDrawable().getCurrent());
    }

    @Test
    public void openAndSendBack() throws Exception {
        Activity doc = openDoc("3", "3", "od1", "t1");
        until(() -> shown(doc, "step_back"), 5000, "no send-back button");
        tapView(doc, "step_back");
        // The step chooser is found by its popup_top_ok view, and the test fails if it does not
        // appear within 2 s.
        Dialog choose = shownDialog(null, "popup_top_ok", 2000);
        assertNotNull("no step chooser", choose);
        view(choose.getWindow().getDecorView(), "popup_top_ok").performClick();
        idle(200);
        Activity back = follow(nextStarted("activity.officedoc.OfficeDetailAuditActivity", 2000));
        typeInto(back, "audit_edit", "请补充材料");
        tapView(back, "audit_ok_btn");
        until(() -> "done".equals(task("t1").getString("state")), 5000, "the document was not sent back");
        JSONObject backed = openTaskOf("a0000000000000000000000000001002", "od1");
        assertNotNull("the earlier step's handler got nothing back", backed);
        // The seeded tasks carry backed 0, so 1 here marks a task created by sending back.
        assertEquals(1, backed.getIntValue("backed"));
    }

    @Test
    public void signAndRegisterAnIncomingDocument() throws Exception {
        // od3 is opened twice, first with type "0" and then "1"; the second open follows the
        // signed flag the first one set to 1 in the receipt.
        Activity unsigned = openDoc("4", "0", "od3", "");
        until(() -> shown(unsigned, "signBtn"), 5000, "no sign button");
        tapView(unsigned, "signBtn");
        until(() -> receipt("od3").getIntValue("signed") == 1, 5000, "not signed");

        Activity signed = openDoc("4", "1", "od3", "");
        until(() -> shown(signed, "rightBtn2"), 5000, "no register button");
        tapView(signed, "rightBtn2");
        Activity register = follow(nextStarted("activity.officedoc.OfficeRegisterActivity", 2000));
        // The register form counts as loaded once saveTime reads 永久.
        until(() -> "永久".equals(((android.widget.TextView) view(rootOf(register), "saveTime")).getText().toString()),
                5000, "register form not loaded");
        tapView(register, "saveBtn");
        Dialog forward = shownDialog(null, "okBtn", 2000);
        assertNotNull("no confirmation that the registration forwards", forward);
        view(forward.getWindow().getDecorView(), "okBtn").performClick();
        until(() -> receipt("od3").getIntValue("registered") == 1, 5000, "not registered");
        // The registrar task belongs to the signed-in user, the same user whose clocks the first
        // test reads.
        assertNotNull("the registrar got no task", openTaskOf("a0000000000000000000000000001001", "od3"));
    }

    @Test
    public void forwardToADepartmentTasksItsMembersAndListsTheReceivers() throws Exception {
        // A controller is used so newIntent can deliver the picker's result to this same activity.
        ActivityController<?> forward = Robolectric
                .buildActivity(OfficeDocDetailActivity.class, docIntent("5", "7", "od2", "")).setup();
        until(() -> shown(forward.get(), "rightBtn2"), 5000, "no send button");
        OfficeContact dept = new OfficeContact();
        dept.setId("d2");
        dept.setName("英语组");
        dept.setType(2);
        // the contact picker hands its selection back as a new intent
        forward.newIntent(new Intent().putExtra("selectedUser", new ArrayList<OfficeContact>(Arrays.asList(dept)))
                .putExtra("isMainUser", false).putExtra("isReadUser", false));
        tapView(forward.get(), "rightBtn2");
        Dialog confirm = shownDialog(null, "okBtn", 2000);
        view(confirm.getWindow().getDecorView(), "okBtn").performClick();
        until(() -> openTaskOf("a0000000000000000000000000001002", "od2") != null, 5000, "英语组's member got no task");

        Activity sent = openDoc("5", "8", "od2", "");
        until(() -> hasText(rootOf(sent), "英语组"), 5000, "no 抄送 row");
        // tapViewShowing reports whether it tapped a visible view with that text.
        assertTrue(tapViewShowing(rootOf(sent), "英语组"));
        Activity copies = follow(nextStarted("activity.officedoc.OfficeDocUnitListActivity", 2000));
        until(() -> hasText(rootOf(copies), "英语组"), 5000, "the 抄送 list is empty");
        // the sign lists read, each under its label, who has signed: 英语组 not yet, then once 李老师 has handled it
        View copyUnsigned = view(rootOf(sent), "officedoc_detail_sendCopySignUn_id");
        // The label must be in the line's parent and the department name in the line itself.
        assertTrue("no 抄送未签收 line with 英语组",
                hasText((View) copyUnsigned.getParent(), "抄送未签收") && hasText(copyUnsigned, "英语组"));
        // The member's task is marked done directly in the store, and the reopened document must
        // then move 英语组 from the unsigned line to the signed line.
        openTaskOf("a0000000000000000000000000001002", "od2").put("state", "done");
        Activity signed = openDoc("5", "8", "od2", "");
        until(() -> hasText(view(rootOf(signed), "officedoc_detail_sendCopySignAl_id"), "英语组"), 5000, "英语组 not signed");
        assertFalse(hasText(view(rootOf(signed), "officedoc_detail_sendCopySignUn_id"), "英语组"));
    }

    @Test
    public void dispatchSearchAfterLoadingMoreListsTheFirstMatches() throws Exception {
        // 24 seeded documents split into even-numbered 校车 and odd-numbered 教研 titles, newest
        // first. Two pages show 24 to 5. The 校车 matches are 24, 22, …, 2, twelve in all, so a
        // fresh search must show the first ten, 24 to 6, with 24 among them.
        Activity list = dispatchList(24);
        pull(list, true);
        until(() -> listed(list).size() == 20, 5000, "no second page");
        search(list, "校车");
        until(() -> listed(list).contains("校车路线调整24"), 5000, "the first match is missing");
        assertEquals(10, listed(list).size());
    }

    @Test
    public void dispatchLoadMoreAfterASearchAddsOnlyMatches() throws Exception {
        Activity list = dispatchList(24);
        // The search first lists 24 to 6; loading more adds 4 and 2, giving 12, and all of them
        // must still be 校车 titles.
        search(list, "校车");
        until(() -> listed(list).contains("校车路线调整6"), 5000, "the matches not listed");
        pull(list, true);
        until(() -> listed(list).size() == 12, 5000, "the next matches not added");
        for (String title : listed(list)) {
            assertTrue(title, title.startsWith("校车"));
        }
    }

    @Test
    public void dispatchLoadMoreAfterAFailedOneAsksForTheSamePage() throws Exception {
        Activity list = dispatchList(24);
        // network(null) drops the connection and returns the previous network, so it can be
        // restored later.
        NetworkInfo network = network(null);
        pull(list, true);
        idle(500);
        network(network);
        pull(list, true);
        // Only if the failed pull did not advance the page does this pull fetch 14 to 5, giving 20
        // rows.
        until(() -> listed(list).contains("校车路线调整14"), 5000, "the second page was skipped");
        assertEquals(20, listed(list).size());
    }

    @Test
    public void dispatchPullDownAfterAFailedFirstLoadListsTheDocuments() throws Exception {
        // Three documents are fewer than one page, so the pull-down must list all of them.
        seedDispatchTasks(3);
        NetworkInfo network = network(null);
        Activity list = launch("workFragment.WorkDispatchActivity", new Intent());
        idle(500);
        network(network);
        pull(list, false);
        until(() -> listed(list).size() == 3, 5000, "the pull-down listed nothing");
    }

    @Test
    public void dispatchSearchClearedAfterAFailedFirstLoadKeepsTheScreen() throws Exception {
        NetworkInfo network = network(null);
        Activity list = launch("workFragment.WorkDispatchActivity", new Intent());
        idle(500);
        network(network);
        tapView(list, "rightBtn");
        typeInto(list, "keySearch", "校车");
        // Clearing the search after a failed first load must not close the screen.
        typeInto(list, "keySearch", "");
        idle(500);
        assertFalse(list.isFinishing());
    }

    @Test
    public void dispatchTabSwitchAfterTheLastPageLoadsMoreAgain() throws Exception {
        // With 12 documents the first page shows 10 and a pull adds 2. The next pull finds nothing
        // more, so the mode drops to PULL_FROM_START; switching tabs away and back must reload 10
        // rows and restore BOTH.
        Activity list = dispatchList(12);
        pull(list, true);
        until(() -> listed(list).size() == 12, 5000, "no second page");
        PullToRefreshBase<?> pulled = (PullToRefreshBase<?>) view(rootOf(list), "officialListView");
        pull(list, true);
        until(() -> pulled.getMode() == PullToRefreshBase.Mode.PULL_FROM_START, 5000, "the end was not reached");
        tapView(list, "layoutTab2");
        idle(1000);
        tapView(list, "layoutTab1");
        until(() -> listed(list).size() == 10, 5000, "the first page not listed again");
        assertEquals(PullToRefreshBase.Mode.BOTH, pulled.getMode());
    }

    @Test
    public void singleReceiveAppTakesTheHandledFlagOfANewIntent() throws Exception {
        // A controller is used so newIntent can reach the same activity; only W0502 is given as a
        // sub-app.
        ActivityController<? extends Activity> work = Robolectric.buildActivity(
                Class.forName(APP + "workFragment.WorkMainActivity").asSubclass(Activity.class),
                new Intent().putExtra("subApps", new String[] { "W0502" })).setup();
        until(() -> hasText(rootOf(work.get()), "关于开展校园安全检查的通知"), 5000, "pending 阅办 not listed");
        // An isDeal intent must switch the screen so the second tab's underline, viewLine2,
        // becomes visible.
        work.newIntent(new Intent().putExtra("isDeal", true));
        idle(500);
        assertEquals(View.VISIBLE, view(rootOf(work.get()), "viewLine2").getVisibility());
    }

    @Test
    public void signSearchAfterLoadingMoreStartsAtTheFirstMatch() throws Exception {
        // Fifteen 签收通知 documents are more than one page, so 签收通知15 appears only after the pull.
        addIncomingDocs("签收", "通知", 15);
        Activity work = openOfficeList("contactsBtn", "签收通知01");
        pull(work, true);
        until(() -> hasText(rootOf(work), "签收通知15"), 5000, "the second page did not load");
        search(work, "培训");
        until(() -> !hasText(rootOf(work), "签收通知01"), 5000, "the search did not run");
        until(() -> hasText(rootOf(work), "关于报送教师培训名单的通知"), 5000, "the first match is not listed");
    }

    @Test
    public void signSearchLoadsMoreMatchesOnly() throws Exception {
        // There are ten 培训 and five 通知 documents. The eleven matches expected are the ten seeded
        // plus 关于报送教师培训名单的通知, which the 签收 list already holds.
        addIncomingDocs("签收", "培训", 10);
        addIncomingDocs("签收", "通知", 5);
        Activity work = openOfficeList("contactsBtn", "签收培训09");
        search(work, "培训");
        until(() -> listed(work).size() == 10, 5000, "the matches are not listed");
        pull(work, true);
        until(() -> hasText(rootOf(work), "签收培训10"), 5000, "no more matches loaded");
        idle(500);
        // The idle before counting lets any extra load finish, so a stray page would show up in
        // the count.
        assertEquals(11, listed(work).size());
        for (String title : listed(work)) {
            assertTrue(title + " does not match the search", title.contains("培训"));
        }
    }

    @Test
    public void signClearingTheSearchListsAllDocumentsAgain() throws Exception {
        addIncomingDocs("签收", "通知", 1);
        Activity work = openOfficeList("contactsBtn", "签收通知01");
        search(work, "培训");
        until(() -> !hasText(rootOf(work), "签收通知01"), 5000, "the search did not run");
        typeInto(work, "keySearch", "");
        until(() -> hasText(rootOf(work), "签收通知01"), 5000, "the full list is not shown again");
    }

    @Test
    public void signTabSwitchAfterTheLastPageLetsThePullUpLoadAgain() throws Exception {
        // With no seeded documents, one pull is enough to reach the end.
        Activity work = openOfficeList("contactsBtn", "关于报送教师培训名单的通知");
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) view(rootOf(work), "officialListView");
        pull(work, true);
        until(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START, 5000, "the end was not reached");
        tapView(work, "layoutTab2");
        until(() -> !hasText(rootOf(work), "关于报送教师培训名单的通知"), 5000, "the second tab did not load");
        tapView(work, "layoutTab1");
        until(() -> hasText(rootOf(work), "关于报送教师培训名单的通知"), 5000, "the first tab did not load");
        idle(500);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    @Test
    public void forwardFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        addIncomingDocs("转发", "通知", 15);
        // Waiting for 转发通知08 marks the first page as loaded; 转发通知09 is expected only from the page
        // loaded next.
        Activity work = openOfficeList("settingBtn", "转发通知08");
        NetworkInfo network = network(null);
        pull(work, true);
        idle(500);
        network(network);
        pull(work, true);
        until(() -> hasText(rootOf(work), "转发通知09"), 5000, "the failed page was not loaded again");
    }

    @Test
    public void passAroundPullDownAfterAFailedFirstLoadListsTheDocuments() throws Exception {
        addIncomingDocs("传阅", "通知", 1);
        Activity work = openOfficeList("messageBtn", "关于做好期末考试工作的通知");
        NetworkInfo network = network(null);
        // The network is dropped before readBtn is tapped, so that tab's first load fails.
        tapView(work, "readBtn");
        idle(500);
        network(network);
        pull(work, false);
        until(() -> hasText(rootOf(work), "传阅通知01"), 5000, "the pull-down listed nothing");
    }

    // ---- helpers ----

    /** Gives the teacher n sent documents to handle (发文 待处理), listed newest first: 校车路线调整N for even N */
    private void seedDispatchTasks(int n) {
        for (int i = 1; i <= n; i++) {
            server.store().insert("officeDocs", new JSONObject().fluentPut("archId", "sd" + i)
                    .fluentPut("title", (i % 2 == 0 ? "校车路线调整" : "教研活动安排") + i).fluentPut("sendUnitName", "示范第一小学")
                    .fluentPut("drafterTime", "2026-12-01 09:00:00").fluentPut("urgencyLevel", 3).fluentPut("urgencyLevelName", "平件"));
            server.store().insert("officeTasks", new JSONObject().fluentPut("taskId", "st" + i).fluentPut("archId", "sd" + i)
                    .fluentPut("userId", "a0000000000000000000000000001001").fluentPut("officedocType", "1")
                    .fluentPut("taskName", "核稿").fluentPut("state", "todo").fluentPut("backed", 0));
        }
    }

    /** 发文 with n documents to handle (n over 10), once it lists the first page */
    private Activity dispatchList(int n) throws Exception {
        seedDispatchTasks(n);
        Activity list = launch("workFragment.WorkDispatchActivity", new Intent());
        // The first page holds 10 rows, which is why n must be over 10.
        until(() -> listed(list).size() == 10, 5000, "the first page not listed");
        return list;
    }

    /** The titles of the documents the list shows */
    private List<String> listed(Activity a) {
        Adapter rows = ((PullToRefreshListView) view(rootOf(a), "officialListView")).getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<>();
        // The adapter can be null before the first load, and only OfficeDoc rows are counted, so
        // other rows are left out.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof OfficeDoc) {
                titles.add(((OfficeDoc) rows.getItem(i)).getContentTitle());
            }
        }
        return titles;
    }

    /** Pulls the list down at its top, or up at its last row, as a finger does */
    private void pull(Activity a, boolean up) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) view(rootOf(a), "officialListView");
        // A pull starts only once no refresh is running.
        until(() -> !list.isRefreshing(), 5000, "the list is still refreshing");
        // The loop waits up to 2 s for the strip to slide back, idling the main looper between
        // checks.
        for (long end = System.currentTimeMillis() + 2000; list.getScrollY() != 0 && System.currentTimeMillis() < end; ) {
            idle(50);
            Thread.sleep(20);
        }
        // the strip's slide back runs on the wall clock, and two slides (out on refreshing, back on its end) can
        // leave it out under a busy test run: it is put back as the finished slide would
        list.scrollTo(0, 0);
        if (up) {
            // Selecting the last row puts the list at its end, where an upward drag loads more.
            list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
            idle(100);
        }
        // The finger travels between 90% and 10% of the height. With a height of 1000 px, an
        // upward pull goes from 900 to 100 in ten 80 px moves, 10 ms apart, and lifts at 200 ms.
        float from = list.getHeight() * (up ? 0.9f : 0.1f), to = list.getHeight() * (up ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and x = 100, so the list sees one continuous drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Opens the search bar and searches the word with its search button */
    private void search(Activity a, String word) {
        tapView(a, "rightBtn");
        typeInto(a, "keySearch", word);
        // The search runs only when doSearch is tapped; typing alone does not trigger it.
        tapView(a, "doSearch");
    }

    /** Sets the device's network (null: none); returns the one it had */
    private NetworkInfo network(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = cm.getActiveNetworkInfo();
        // The Robolectric shadow sets the active network, and null leaves the device with no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        return had;
    }

    private Activity openDoc(String module, String type, String archId, String taskId) throws Exception {
        return launch("activity.officedoc.OfficeDocDetailActivity", docIntent(module, type, archId, taskId));
    }

    private Intent docIntent(String module, String type, String archId, String taskId) {
        return new Intent().putExtra("officedocModule", module).putExtra("officedocType", type)
                .putExtra("archId", archId).putExtra("taskId", taskId)
                .putExtra("subApps", new String[] { "W0501", "W0502", "W0503", "W0504", "W0505" });
    }

    /** Waits for the next started activity that views a file */
    private Intent nextView(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each call takes the next started intent off the queue, so intents that are not VIEW
            // are dropped while waiting.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
            idle(50);
            Thread.sleep(20);
        }
        // The method throws only after the whole wait has passed without a VIEW intent.
        throw new AssertionError("nothing opened the file");
    }

    private JSONObject task(String taskId) {
        return server.store().first("officeTasks", "taskId", taskId);
    }

    private JSONObject receipt(String archId) {
        return server.store().first("officeReceipts", "archId", archId);
    }

    private JSONObject openTaskOf(String userId, String archId) {
        for (JSONObject t : server.store().where("officeTasks", "archId", archId)) {
            if (userId.equals(t.getString("userId")) && "todo".equals(t.getString("state"))) {
                return t;
            }
        }
        return null;
    }

    private boolean shown(Activity a, String idName) {
        // The id is looked up from its name at run time; an unknown name gives 0, findViewById
        // returns null, and the result is false.
        View v = rootOf(a).findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        return v != null && v.isShown();
    }

    /** Adds n documents titled kind + word + number to the 签收 (unsigned), 转发 (registered) or 传阅 list */
    private void addIncomingDocs(String kind, String word, int n) {
        for (int i = 1; i <= n; i++) {
            // od3 is cloned as the template. The archId joins kind, word and a two-digit number,
            // so 签收, 通知, 3 gives 签收通知03, which is also used as the title.
            JSONObject doc = (JSONObject) server.store().first("officeDocs", "archId", "od3").clone();
            doc.put("archId", String.format("%s%s%02d", kind, word, i));
            doc.put("title", doc.getString("archId"));
            server.store().insert("officeDocs", doc);
            if ("传阅".equals(kind)) {
                server.store().insert("officeTasks", new JSONObject().fluentPut("taskId", doc.getString("archId"))
                        .fluentPut("archId", doc.getString("archId")).fluentPut("officedocType", "7")
                        .fluentPut("userId", "a0000000000000000000000000001001").fluentPut("taskName", "传阅")
                        .fluentPut("state", "todo").fluentPut("backed", 0));
            } else {
                int done = "转发".equals(kind) ? 1 : 0;
                server.store().insert("officeReceipts", new JSONObject().fluentPut("archId", doc.getString("archId"))
                        .fluentPut("unitId", "s1").fluentPut("signed", done).fluentPut("registered", done).fluentPut("sent", 0));
            }
        }
    }

    /** The 收文 screen on the footer tab (idName) once its list shows the text */
    private Activity openOfficeList(String tab, String shown) throws Exception {
        Activity work = launch("workFragment.WorkMainActivity", new Intent()
                .putExtra("subApps", new String[] { "W0501", "W0502", "W0503", "W0504", "W0505" }));
        // tab is the id name of the footer view that opens the list.
        tapView(work, tab);
        until(() -> hasText(rootOf(work), shown), 5000, shown + " not listed");
        return work;
    }
}
