/*
 * Checks that edits made from the profile page reach the server and come back on the page. Name
 * and sex are edited on a separate modify screen. Robolectric does not pass that screen's result
 * back to the profile, so the test delivers it itself with receiveResult. The subject is picked
 * from a list dialog on the profile itself, so no result needs handing back. Each test reads the
 * teacher's user row from the store once and then polls its fields.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Profile jobs: signed in through the login screen against the stand-in school server, the user's own profile
 * page opens the modify screen with the intent it sends; checked in the server's store and on the profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobsTestBase {

    /**
     * Store id of the teacher account the tests sign in as; the store is looked up with it to
     * check the edits.
     */
    private static final String TEACHER = "a0000000000000000000000000001001";

    @Before
    public void setUp() throws Exception {
        grantScreenPermissions();
        startSchoolServer();
    }

    @Test
    public void teacherChangesHerNameFromTheProfile() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity profile = launch("activity.ProfileActivity", new Intent());
        assertTrue("the name is not shown", hasText(rootOf(profile), "张老师"));

        // The sent intent is kept because receiveResult needs it to match the request the profile
        // made.
        tapView(profile, "profileNameLayout");
        Intent sent = nextStarted("activity.SubContentActivity", 5000);
        Activity modify = follow(sent);
        typeInto(modify, "contentEditText", "张红");
        tapView(modify, "rightBtn2");
        JSONObject user = server.store().userById(TEACHER);
        until(() -> "张红".equals(user.getString("realName")), 5000, "the name was not changed");
        // One name edit sets both realName and nickName.
        assertEquals("张红", user.getString("nickName"));

        until(modify::isFinishing, 5000, "the modify screen did not close");
        // Delivers the result to the profile with the modify screen's intent as its data, as the
        // system would when that screen finishes.
        shadowOf(profile).receiveResult(sent, Activity.RESULT_OK, modify.getIntent());
        idle(100);
        assertTrue("the new name is not shown", hasText(rootOf(profile), "张红"));
    }

    @Test
    public void teacherChangesHerSexFromTheProfile() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity profile = launch("activity.ProfileActivity", new Intent());
        tapView(profile, "profileSexLayout");
        Intent sent = nextStarted("activity.SubContentActivity", 5000);
        Activity modify = follow(sent);
        // The modify screen opens with the stored sex already checked.
        assertTrue("the current sex is not checked", ((RadioButton) view(rootOf(modify), "girl")).isChecked());
        tapView(modify, "boy");
        tapView(modify, "rightBtn2");
        JSONObject user = server.store().userById(TEACHER);
        // Choosing the boy button stores sex as 1, which the profile then shows as 男.
        until(() -> user.getIntValue("sex") == 1, 5000, "the sex was not changed");

        until(modify::isFinishing, 5000, "the modify screen did not close");
        shadowOf(profile).receiveResult(sent, Activity.RESULT_OK, modify.getIntent());
        idle(100);
        assertEquals("男", ((TextView) view(rootOf(profile), "profileSexTv")).getText().toString());
    }

    @Test
    public void teacherChangesHerSubjectAndSeesItOnTheProfileOpenedAgain() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity profile = launch("activity.ProfileActivity", new Intent());
        tapView(profile, "profileSubjectLayout");
        // The subject picker is an alert dialog shown on the profile itself, not a separate
        // screen.
        AlertDialog subjects = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the position of 英语 by walking the adapter's items until the first match.
        int english = 0;
        while (!"英语".equals(subjects.getListView().getAdapter().getItem(english))) {
            english++;
        }
        // Clicks the item by position, which sends the change without any confirm button.
        shadowOf(subjects.getListView()).performItemClick(english);
        JSONObject user = server.store().userById(TEACHER);
        until(() -> "003".equals(user.getString("subjectCode")), 5000, "the subject was not changed");
        until(() -> hasText(view(rootOf(profile), "profileSubjectTv"), "英语"), 5000, "the new subject is not shown");

        // A new profile launch shows the subject at once, with no wait.
        Activity again = launch("activity.ProfileActivity", new Intent());
        assertEquals("英语", ((TextView) view(rootOf(again), "profileSubjectTv")).getText().toString());
    }
}
