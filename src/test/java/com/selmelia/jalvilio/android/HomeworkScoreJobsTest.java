package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Homework and score jobs: signed in through the login screen against the stand-in school server, then on the
 * screens the homework entry (BaseActivity.getHomeworkIntent), the homework menu, the study tab and the score
 * entries open, with the extras those callers send. The tests wait (skip) until those screens are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkScoreJobsTest extends JobsTestBase {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assumeTrue("the start is not in the build yet", app.getClass().getName().equals(APP + "AppApplication"));
        assumeTrue("the login screen is not in the build yet", exists(APP + "activity.LoginActivity"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        server = SchoolServer.start(8780);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void studentAnswersFinishesAndSeesReportRankingAndErrorBook() throws Exception {
        screens("activity.MyHomeworkActivity", "activity.ExerciseActivity", "activity.MyHomeworkReportActivity",
                "activity.ReportRankingActivity", "activity.SeePartActivity", "activity.ErrorQuestionActivity");
        login("wangxiaoming", "stu123");
        Activity list = launch("activity.MyHomeworkActivity",
                new Intent().putExtra("userType", 1).putExtra("userId", "u1005"));
        until(() -> hasText(root(list), "两位数乘法练习"), 5000, "the homework is not listed");

        Activity exercise = launch("activity.ExerciseActivity", new Intent().putExtra("homeworkId", "hw1")
                .putExtra("groupId", "c1").putExtra("userId", "u1005").putExtra("position", 0));
        until(() -> checkBox(root(exercise), "B") != null, 5000, "the choice question is not shown");
        checkBox(root(exercise), "B").performClick();
        tap(exercise, "nextQ");
        until(() -> "B".equals(answer("u1005", "q1")), 5000, "the choice answer was not saved");
        type(exercise, "daan", "100");
        tap(exercise, "preQ");
        until(() -> "100".equals(answer("u1005", "q2")), 5000, "the written answer was not saved");
        tap(exercise, "finishWork");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation to hand in", confirm);
        view(confirm.getWindow().getDecorView(), "veriftBtn").performClick();
        until(() -> work("u1005") != null && work("u1005").getIntValue("finishedStatus") == 2, 5000,
                "the homework was not handed in");
        assertEquals(100, work("u1005").getIntValue("totalScore"));

        Activity report = launch("activity.MyHomeworkReportActivity", new Intent().putExtra("userId", "u1005"));
        until(() -> hasText(root(report), "两位数乘法练习") && hasText(root(report), "100"), 5000,
                "the report card does not show the homework and its score");
        Activity ranking = launch("activity.ReportRankingActivity", new Intent().putExtra("type", 1)
                .putExtra("homeworkId", "hw1").putExtra("groupId", "c1").putExtra("userId", "u1005")
                .putExtra("homeworkTitle", "两位数乘法练习"));
        until(() -> hasText(root(ranking), "王小明") && hasText(root(ranking), "李小华"), 5000,
                "the ranking does not list the class");

        Activity see = launch("activity.SeePartActivity", new Intent().putExtra("homeworkId", "hw1")
                .putExtra("groupId", "c1").putExtra("userId", "u1005").putExtra("index", 1)
                .putExtra("fStatus", "2").putExtra("hStatus", "2").putExtra("showTips", false));
        idle(1000);
        tap(see, "addBtn");
        until(() -> server.store().where("problems", "userId", "u1005").size() == 1, 5000,
                "the question was not put in the error book");
        Activity book = launch("activity.ErrorQuestionActivity", new Intent().putExtra("userId", "u1005"));
        until(() -> hasText(root(book), "数学"), 5000, "the error book does not show its subjects");
    }

    @Test
    public void spokenHomeworkIsListedScoredAndReported() throws Exception {
        screens("activity.MySpokenworkActivity", "activity.SpokenDetailActivity",
                "activity.MySpokenworkReportActivity");
        login("wangxiaoming", "stu123");
        Activity list = launch("activity.MySpokenworkActivity",
                new Intent().putExtra("userType", 1).putExtra("userId", "u1005"));
        until(() -> hasText(root(list), "Unit 1 跟读"), 5000, "the spoken homework is not listed");
        Activity detail = launch("activity.SpokenDetailActivity", new Intent().putExtra("homeworkId", "hw2")
                .putExtra("groupId", "c1").putExtra("userId", "u1005"));
        until(() -> hasText(root(detail), "apple"), 5000, "the first word is not shown");

        // the scores the speech engine gives, as the screen stores them
        for (String qid : new String[] { "s1", "s2" }) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                    + "/student/homework/saveDetail.htm").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("ticket=" + ticket("u1005") + "&userId=u1005&homeworkId=hw2&groupId=c1&qid="
                    + qid + "&score=" + ("s1".equals(qid) ? 80 : 90)).getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        }
        JSONObject work = work2("u1005");
        assertEquals(2, work.getIntValue("finishedStatus"));
        assertEquals(85, work.getIntValue("totalScore"));
        Activity report = launch("activity.MySpokenworkReportActivity", new Intent().putExtra("userId", "u1005"));
        until(() -> hasText(root(report), "Unit 1 跟读") && hasText(root(report), "85"), 5000,
                "the spoken report does not show the homework and its score");
    }

    @Test
    public void teacherSendsATranscriptAndTheParentSeesIt() throws Exception {
        screens("activity.ScoreManageFaActivity", "activity.ScoreManageActivity", "adapter.ScoreMangerAdapter");
        login("zhanglaoshi", "teach123");
        Activity exams = launch("activity.ScoreManageFaActivity", new Intent());
        until(() -> hasText(root(exams), "期中考试"), 5000, "the class's exam is not listed");
        assertTrue("no send button", clickInList(root(exams), "期中考试", "sendHint"));
        JSONObject e1 = server.store().first("exams", "id", "e1");
        until(() -> e1.getIntValue("state") == 2, 5000, "the transcript was not sent");

        login("wangjiazhang", "parent123");
        Activity scores = launch("activity.ScoreManageActivity", new Intent().putExtra("toId", "u1005"));
        until(() -> hasText(root(scores), "期中考试"), 5000, "the child's transcript is not listed");
    }

    // ---- helpers ----

    private void screens(String... names) {
        for (String name : names) {
            assumeTrue(name + " is not in the build yet", exists(APP + name));
        }
    }

    private void login(String user, String password) throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        type(login, "usernameEditText", user);
        type(login, "passwordEditText", password);
        tap(login, "loginBtn");
        next("tabfragment.MainActivity", 5000);
    }

    private String ticket(String userId) {
        return server.store().openTicket(userId);
    }

    private JSONObject work(String userId) {
        return workOn("hw1", userId);
    }

    private JSONObject work2(String userId) {
        return workOn("hw2", userId);
    }

    private JSONObject workOn(String homeworkId, String userId) {
        for (JSONObject w : server.store().where("homeworkWork", "homeworkId", homeworkId)) {
            if (userId.equals(w.getString("userId"))) {
                return w;
            }
        }
        return null;
    }

    private String answer(String userId, String qid) {
        JSONObject w = work(userId);
        return w == null ? null : w.getJSONObject("answers").getString(qid);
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

    private CheckBox checkBox(View v, String text) {
        if (v instanceof CheckBox && text.contentEquals(((CheckBox) v).getText())) {
            return (CheckBox) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = checkBox(((ViewGroup) v).getChildAt(i), text);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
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
