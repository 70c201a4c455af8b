/*
 * Drives the class screens from end to end under Robolectric. Each test signs in with signInAs,
 * reaches the activities by name through launch, tapToOpen or nextStarted plus follow, and acts on
 * their views by id name. It then polls the server's store with until for up to 5000 ms, until the
 * expected row appears, changes or disappears. Several waits re-read a field of a row fetched
 * earlier, so they depend on the store changing that same JSONObject. Signing in again switches
 * the acting user partway through a test, so one test can play head teacher, then student, then
 * head teacher again.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My-classes jobs: signed in through the login screen against the stand-in school server (on a free port, the
 * regions of website_config pointed at it), then on the screens "my classes" opens (create, search and join,
 * members, rename, brief, head teacher transfer), with the intents those callers send; checked in the server's store. A class that audits joins leaves
 * an application the head teacher agrees to in the notice list. The school manages its classes in the app
 * (mapType 100), which shows the create and join buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MyClassJobsTest extends JobsTestBase {

    /**
     * Store ids of the teacher and student accounts the tests sign in as. They are compared with
     * headTeacherId and with the userId of classMembers rows.
     */
    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String STUDENT = "a0000000000000000000000000001005";

    /**
     * Runs before each test, so every test has permissions granted and a server started before its
     * first signInAs.
     */
    @Before
    public void setUp() throws Exception {
        grantScreenPermissions();
        startSchoolServer();
    }

    @Test
    public void teacherCreatesAClassAStudentJoinsBySearchAndTheTeacherRemovesHim() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        // The class list needs no extras; only the setting, member and info screens further on
        // read ids from their intent.
        Activity classes = launch("activity.myclass.MyClassActivity", new Intent());
        Activity toAdd = tapToOpen(classes, "addClassBtnArea", "activity.myclass.MyClassToAddActivity");
        Activity create = tapToOpen(toAdd, "createClassBtn", "activity.myclass.MyClassCreateActivity");
        typeInto(create, "nameEt", "四年级(3)班");
        typeInto(create, "infoEt", "新班级");
        tapView(create, "rightBtn2");
        // The create request goes through the server, so the test polls the store instead of
        // checking right after the tap; it fails after 5000 ms.
        until(() -> server.store().first("classes", "name", "四年级(3)班") != null, 5000,
                "the class was not created");
        JSONObject clazz = server.store().first("classes", "name", "四年级(3)班");
        String classId = clazz.getString("id");
        // The creating account becomes head teacher and is also stored as a member of the new
        // class.
        assertEquals(TEACHER, clazz.getString("headTeacherId"));
        assertNotNull("the teacher is not in his class", member(classId, TEACHER));
        // a new class audits joins, as its box shows; the teacher lets joins in straight away
        Activity setting = launch("activity.myclass.MyClassSettingActivity", new Intent().putExtra("class_id", classId)
                .putExtra("school_id", "s1").putExtra("head_teacher_id", TEACHER));
        // Checks that the store's needAudit value of 1 and the ticked box agree, so the screen
        // reflects the stored setting.
        assertTrue("the box does not show the class's audit", clazz.getIntValue("needAudit") == 1
                && ((android.widget.CheckBox) view(rootOf(setting), "checkBox")).isChecked());
        // Unticking the box sends the change. The wait then re-reads clazz, the row fetched before
        // the tap.
        tapView(setting, "checkBox");
        until(() -> clazz.getIntValue("needAudit") == 0, 5000, "the audit of joins was not turned off");

        signInAs("wangxiaoming", "stu123");
        Activity search = launch("activity.myclass.MyClassSearchAddActivity", new Intent());
        // The student searches by the invite code the server gave the class, read from the store,
        // not typed in by hand.
        typeInto(search, "searchEt", clazz.getString("inviteCode"));
        tapView(search, "searchBtn");
        // The search result opens its own screen; nextStarted catches that intent and follow
        // launches it.
        Activity join = follow(nextStarted("activity.myclass.MyClassSearchAddTwoActivity", 5000));
        assertTrue("the class found is not shown", hasText(rootOf(join), "四年级(3)班"));
        tapView(join, "rightBtn2");
        until(() -> member(classId, STUDENT) != null, 5000, "the student did not join");
        // A joined student's row carries memberType 1, while the second teacher inserted in the
        // rename test carries 2.
        assertEquals(1, member(classId, STUDENT).getIntValue("memberType"));

        signInAs("zhanglaoshi", "teach123");
        // This screen reads groupId and headTeacherId, unlike the setting screen's class_id and
        // head_teacher_id keys.
        Activity members = launch("activity.myclass.MyClassMemberActivity",
                new Intent().putExtra("groupId", classId).putExtra("headTeacherId", TEACHER));
        ViewGroup tabs = (ViewGroup) view(rootOf(members), "txlTabs");
        // The tabs are added only after the members load, so two children serve as the signal that
        // loading is done.
        until(() -> tabs.getChildCount() == 2, 5000, "the member tabs are not shown");
        tabs.getChildAt(1).performClick();
        // rightBtn1, then the student's row checkBox, then rightBtn2 is the sequence that removes
        // him. The last assertion checks that the head teacher's own row survives.
        tapView(members, "rightBtn1");
        assertTrue("the student is not listed", clickInList(rootOf(members), "王小明", "checkBox"));
        tapView(members, "rightBtn2");
        until(() -> member(classId, STUDENT) == null, 5000, "the student was not removed");
        assertNotNull("the head teacher was removed too", member(classId, TEACHER));
    }

    @Test
    public void membersCanBeSearchedOnceTheyAreLoaded() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity members = launch("activity.myclass.MyClassMemberActivity",
                new Intent().putExtra("groupId", "c1").putExtra("headTeacherId", TEACHER));
        ViewGroup tabs = (ViewGroup) view(rootOf(members), "txlTabs");
        until(() -> tabs.getChildCount() == 2, 5000, "the member tabs are not shown");
        View search = view(rootOf(members), "searchBtnArea");
        // The search area is checked only after the tabs show, that is, once the members are in.
        assertEquals("the search area is not offered", View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals("the search does not open", View.VISIBLE, view(rootOf(members), "searchLayout").getVisibility());
    }

    @Test
    public void aJoinWaitsForTheHeadTeacherWhenTheClassAuditsJoins() throws Exception {
        // Store id of the account that logs in as 200006. member and the classApplies lookup both
        // use it.
        String student = "a0000000000000000000000000001006";
        signInAs("200006", "stu123");
        Activity search = launch("activity.myclass.MyClassSearchAddActivity", new Intent());
        // The class id c1 is typed as the search text, the same way the first test types an invite
        // code.
        typeInto(search, "searchEt", "c1");
        tapView(search, "searchBtn");
        Activity join = follow(nextStarted("activity.myclass.MyClassSearchAddTwoActivity", 5000));
        tapView(join, "rightBtn2");
        // Because c1 audits joins, the join leaves a row in classApplies instead of a membership
        // row.
        until(() -> server.store().first("classApplies", "userId", student) != null, 5000, "no application was left");
        assertEquals("the student joined before the audit", null, member("c1", student));

        signInAs("zhanglaoshi", "teach123");
        // The notice category screen is opened directly with the extras its callers send, not
        // reached through the tabs.
        Activity notices = launch("activity.NoticeCategoryMsgListActivity",
                new Intent().putExtra("notice_id", "nc1").putExtra("notice_name", "系统通知"));
        until(() -> hasText(rootOf(notices), "王小红申请加入"), 5000,
                "the head teacher does not see the application");
        // clickText also searches the list rows the adapter draws, which is where the agree button
        // sits.
        assertTrue("no agree button", clickText(rootOf(notices), "同意"));
        until(() -> member("c1", student) != null, 5000, "the agreed student is not in the class");
    }

    @Test
    public void headTeacherRenamesTheClassEditsItsBriefAndHandsItOver() throws Exception {
        String li = "a0000000000000000000000000001002";
        JSONObject row = new JSONObject();
        row.put("classId", "c1");
        row.put("userId", li);
        row.put("memberType", 2);
        // The second teacher is inserted before sign-in, so the transfer list loaded later has
        // someone to hand the class over to.
        server.store().insert("classMembers", row);
        signInAs("zhanglaoshi", "teach123");
        Activity info = launch("activity.myclass.MyClassInfoActivity",
                new Intent().putExtra("class_id", "c1").putExtra("class_name", "三年级(1)班"));
        // The filled head teacher field marks that the class info has loaded.
        until(() -> hasText(view(rootOf(info), "headTeacherTv"), "张老师"), 5000, "the class is not shown");
        assertTrue("the subjects are not named", hasText(view(rootOf(info), "classSubjectTv"), "数学"));
        // Fetched once; the waits below re-read its name, brief and headTeacherId after each
        // change.
        JSONObject c1 = server.store().first("classes", "id", "c1");

        Activity name = tapToOpen(info, "classNameTv", "activity.myclass.MyClassModifyClassNameActivity");
        // A name of only spaces must be refused. idle(500) gives any request time to land before
        // the checks show nothing was stored and the screen stays open.
        typeInto(name, "nameEt", "  ");
        tapView(name, "rightBtn2");
        idle(500);
        assertEquals("an empty name was sent", "三年级(1)班", c1.getString("name"));
        assertTrue("the screen closed on an empty name", !name.isFinishing());
        typeInto(name, "nameEt", "三年级(一)班");
        tapView(name, "rightBtn2");
        until(() -> "三年级(一)班".equals(c1.getString("name")), 5000, "the class was not renamed");
        // A successful rename also finishes the name screen, returning to the info screen that the
        // brief step taps on next.
        until(name::isFinishing, 5000, "the name screen stays open");

        Activity brief = tapToOpen(info, "classBriefTv", "activity.myclass.MyClassModifyClassBriefActivity");
        typeInto(brief, "briefEt", "团结、勤奋");
        tapView(brief, "rightBtn2");
        until(() -> "团结、勤奋".equals(c1.getString("brief")), 5000, "the brief was not changed");

        Activity setting = tapToOpen(info, "classSettingTv", "activity.myclass.MyClassSettingActivity");
        Activity transfer = tapToOpen(setting, "transferArea", "activity.myclass.MyClassHeadTeacherTransferActivity");
        android.widget.ListView teachers = (android.widget.ListView) view(rootOf(transfer), "listView");
        until(() -> hasText(teachers, "李老师"), 5000, "the other teacher is not listed");
        // Each row is drawn through the adapter and its text is checked, and every matching
        // position is clicked by index. Drawing rows this way covers rows the ListView has not
        // laid out.
        for (int i = 0; i < teachers.getAdapter().getCount(); i++) {
            if (hasText(teachers.getAdapter().getView(i, null, teachers), "李老师")) {
                teachers.performItemClick(null, i, 0);
            }
        }
        // The item click opens a confirm dialog; idling lets it show before getLatestDialog is
        // read.
        idle(100);
        assertTrue("no confirm button", clickText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        until(() -> li.equals(c1.getString("headTeacherId")), 5000, "the head teacher was not handed over");
    }

    @Test
    public void aTeacherAddsASubjectHeTeachesInAClassHeDoesNotHead() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        // The intent is kept so the info screen can be launched again with the same extras. In c2
        // the signed-in teacher is not head teacher.
        Intent open = new Intent().putExtra("class_id", "c2").putExtra("class_name", "三年级(2)班");
        Activity info = launch("activity.myclass.MyClassInfoActivity", open);
        until(() -> hasText(view(rootOf(info), "classSubjectTv"), "数学"), 5000, "the class is not shown");
        Activity chose = tapToOpen(info, "classSubjectTv", "activity.myclass.MyClassSubjectChoseActivity");
        // Ticks the English box in the subject list, in addition to the subject he already teaches
        // there.
        assertTrue("英语 is not listed", clickInList(rootOf(chose), "英语", "checkBox"));
        tapView(chose, "rightBtn2");
        until(chose::isFinishing, 5000, "the subjects were not saved");
        // The member row's subjectCodes are compared as exact JSON text, so both their order and
        // their quoting are part of the check.
        assertEquals("[\"002\",\"003\"]", member("c2", TEACHER).getJSONArray("subjectCodes").toJSONString());
        // A fresh launch shows what the server now returns, with the subject names joined by 、.
        Activity again = launch("activity.myclass.MyClassInfoActivity", open);
        until(() -> hasText(view(rootOf(again), "classSubjectTv"), "数学、英语"), 5000, "the subjects are not shown");
    }

    // ---- helpers ----

    /** Taps the first shown view with exactly this text (in list rows as the adapter draws them) */
    private boolean clickText(View v, String text) {
        // A hidden view is skipped together with everything under it, so text behind a gone panel
        // cannot be tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares any CharSequence, including spanned text, and needs an exact
        // match, not a substring. The idle afterwards runs whatever the click posted.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            idle(100);
            return true;
        }
        // Rows are drawn from the adapter with a null convertView, so rows that are not laid out
        // can still be found. A missing adapter counts as an empty list.
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (clickText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the class's membership rows for the user and returns the first match, or null when the
     * user is not a member. Callers treat null as "not in the class".
     */
    private JSONObject member(String classId, String userId) {
        for (JSONObject m : server.store().where("classMembers", "classId", classId)) {
            if (userId.equals(m.getString("userId"))) {
                return m;
            }
        }
        return null;
    }
}
