/*
 * Drives the app's homework and score screens under Robolectric, checking both what the screens
 * show and what the school server's store records after each tap. Every test signs in through the
 * login screen first. It then reaches a screen either through the app's own way in
 * (getHomeworkIntent, a popup menu, a list row, a card button) or by launching the activity
 * directly with the extras its callers send. Replies arrive asynchronously, so each check polls
 * with until and a time limit. The server store is read back by the helpers to confirm saved
 * answers, scores and error-book rows, and handIn writes a finished work into it beforehand for
 * the tests that start from a handed-in homework.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Homework and score jobs: signed in through the login screen against the stand-in school server, then on the
 * screens the homework entry (BaseActivity.getHomeworkIntent), the homework menu, the study tab and the score
 * entries open, with the extras those callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkScoreJobsTest extends JobsTestBase {

    /**
     * Runs before each test: the recording and camera permissions are granted so those screens
     * meet them already granted, and the server is started so that sign-in has something to answer
     * it.
     */
    @Before
    public void setUp() throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        startSchoolServer();
    }

    @Test
    public void studentAnswersFinishesAndSeesReportRankingAndErrorBook() throws Exception {
        signInAs("wangxiaoming", "stu123");
        // The false argument asks for the written homework list; the spoken test below passes true
        // and expects the spoken homework instead.
        Activity list = follow(BaseActivity.getHomeworkIntent(app, ApplicationConfigHelper.getLastLoginedUserInfo(), false));
        until(() -> hasText(rootOf(list), "两位数乘法练习"), 5000, "the homework is not listed");

        Activity exercise = launch("activity.ExerciseActivity", new Intent().putExtra("homeworkId", "hw1")
                .putExtra("groupId", "c1").putExtra("userId", "a0000000000000000000000000001005").putExtra("position", 0));
        // Questions load asynchronously, so the test waits for option B's box to exist before
        // tapping it.
        until(() -> checkBox(rootOf(exercise), "B") != null, 5000, "the choice question is not shown");
        checkBox(rootOf(exercise), "B").performClick();
        // the chosen option reads apart from the others: its box and its letter take other colours
        CheckBox chosen = checkBox(rootOf(exercise), "B"), other = checkBox(rootOf(exercise), "A");
        // Both parts are compared: the colour the box's background shows for its present state,
        // and the text colour of its letter.
        assertNotEquals("the chosen option's box looks like the others'", boxColour(other), boxColour(chosen));
        assertNotEquals("the chosen option's letter looks like the others'", other.getCurrentTextColor(), chosen.getCurrentTextColor());
        tapView(exercise, "nextQ");
        // Moving on to the next question is what stores the choice, so the test polls the server's
        // saved answer for q1 rather than the screen.
        until(() -> "B".equals(answer("a0000000000000000000000000001005", "q1")), 5000, "the choice answer was not saved");
        // handing in with the written question still open is refused; the hand-in below, once it is answered, goes through
        ShadowToast.reset();
        // The written question q2 has no answer yet, so this tap must show the refusal toast
        // instead of handing in.
        tapView(exercise, "finishWork");
        assertEquals("完成所有题目才能提交作业！", ShadowToast.getTextOfLatestToast());
        // 交作业 right after typing the last answer stores it first
        typeInto(exercise, "daan", "100");
        // the 答题卡 hides the keys 先保存, 交作业 and 用时 stood beside: they still stand apart, not on 返回 or each other
        tapView(exercise, "delBtn");
        // A right edge at or before the other view's left edge means the two keys do not overlap
        // horizontally.
        assertTrue("先保存 and 交作业 overlap on the card",
                view(rootOf(exercise), "saveWork").getRight() <= view(rootOf(exercise), "finishWork").getLeft());
        assertTrue("用时 lies over 返回 on the card",
                view(rootOf(exercise), "returnBtn").getRight() <= view(rootOf(exercise), "clock").getLeft());
        // the screen hands in once it has the reply to every answer; before that it asks to try again
        for (int attempt = 0; attempt < 10; attempt++) {
            ShadowToast.reset();
            tapView(exercise, "finishWork");
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertNotNull("no confirmation to hand in", confirm);
            // The confirm button sits in the dialog's own window, so it is looked up from that
            // window's decor view rather than from the activity.
            view(confirm.getWindow().getDecorView(), "veriftBtn").performClick();
            idle(100);
            if (!"未全部提交完成，请重试".equals(ShadowToast.getTextOfLatestToast())) {
                break;
            }
            Thread.sleep(100);
        }
        // A finishedStatus of 2 marks a handed-in work, the same value handIn writes.
        until(() -> work("a0000000000000000000000000001005") != null && work("a0000000000000000000000000001005").getIntValue("finishedStatus") == 2, 5000,
                "the homework was not handed in");
        assertEquals(100, work("a0000000000000000000000000001005").getIntValue("totalScore"));

        // the list's menu key opens 成绩单 / 错题本
        tapView(list, "tabArea");
        // The menu is a popup window, so its item is tapped inside the latest popup's content
        // view, not in the activity.
        assertTrue("no 成绩单 in the homework list's menu",
                tapViewShowing(shadowOf(app).getLatestPopupWindow().getContentView(), "成绩单"));
        Activity report = follow(nextStarted("activity.MyHomeworkReportActivity", 5000));
        until(() -> hasText(rootOf(report), "两位数乘法练习") && hasText(rootOf(report), "100"), 5000,
                "the report card does not show the homework and its score");
        Activity ranking = launch("activity.ReportRankingActivity", new Intent().putExtra("type", 1)
                .putExtra("homeworkId", "hw1").putExtra("groupId", "c1").putExtra("userId", "a0000000000000000000000000001005")
                .putExtra("homeworkTitle", "两位数乘法练习"));
        until(() -> hasText(rootOf(ranking), "王小明") && hasText(rootOf(ranking), "李小华"), 5000,
                "the ranking does not list the class");

        Activity see = launch("activity.SeePartActivity", new Intent().putExtra("homeworkId", "hw1")
                .putExtra("groupId", "c1").putExtra("userId", "a0000000000000000000000000001005").putExtra("index", 1)
                .putExtra("fStatus", "2").putExtra("hStatus", "6").putExtra("showTips", false));
        // getText returns a CharSequence, so the label is compared with contentEquals rather than
        // equals.
        until(() -> "加入错题本".contentEquals(((TextView) view(rootOf(see), "addBtn")).getText()), 5000,
                "the error-book button is not offered");
        tapView(see, "addBtn");
        // Adding a question is checked in the server's problems rows for the student, one per
        // added question.
        until(() -> server.store().where("problems", "userId", "a0000000000000000000000000001005").size() == 1, 5000,
                "the question was not put in the error book");
        until(() -> "取消加入".contentEquals(((TextView) view(rootOf(see), "addBtn")).getText()), 5000,
                "the first question is not shown as added");
        // the next question has a button of its own: its first tap adds it too
        tapView(see, "nextQ");
        until(() -> "加入错题本".contentEquals(((TextView) view(rootOf(see), "addBtn")).getText()), 5000,
                "the second question's error-book button is not offered");
        tapView(see, "addBtn");
        until(() -> server.store().where("problems", "userId", "a0000000000000000000000000001005").size() == 2, 5000,
                "the second question was not put in the error book");
        Activity book = launch("activity.ErrorQuestionActivity", new Intent().putExtra("userId", "a0000000000000000000000000001005"));
        until(() -> hasText(rootOf(book), "数学"), 5000, "the error book does not show its subjects");
        assertTrue("the error book has no 返回", hasText(view(rootOf(book), "returnBtn"), "返回"));
        assertTrue("no 数学 row in the error book", clickInList(rootOf(book), "数学", "subjectTab"));
        Activity questions = follow(nextStarted("activity.QuestionItemActivity", 5000));
        // The subject holds the two problems added above, so the question list reports a size of
        // 2.
        assertEquals("2", ((TextView) view(rootOf(questions), "listSize")).getText().toString());
    }

    @Test
    public void answerTypedAfterPickingAQuestionOnTheCardIsSavedForIt() throws Exception {
        // Checks that an answer typed after jumping to a question through the card is stored under
        // that question, q2, and not under the question that was showing before.
        signInAs("wangxiaoming", "stu123");
        Activity exercise = launch("activity.ExerciseActivity", new Intent().putExtra("homeworkId", "hw1")
                .putExtra("groupId", "c1").putExtra("userId", "a0000000000000000000000000001005").putExtra("position", 0));
        until(() -> checkBox(rootOf(exercise), "B") != null, 5000, "the choice question is not shown");
        // from the first question, the 答题卡 opens the second, written one, and 先保存 stores what is typed there
        tapView(exercise, "delBtn");
        // The card lists its questions by number; the row showing 2 is tapped through its
        // circleCard view.
        assertTrue("the card offers no question 2", clickInList(rootOf(exercise), "2", "circleCard"));
        typeInto(exercise, "daan", "100");
        tapView(exercise, "saveWork");
        until(() -> "100".equals(answer("a0000000000000000000000000001005", "q2")), 5000,
                "the answer was not saved for the question picked on the card");
    }

    @Test
    public void rankingFromAHandedInWorksCardReadsItsTitle() throws Exception {
        // A finished work with 95 used seconds is stored before sign-in, so the list offers
        // viewing the work instead of answering it.
        handIn(95);
        signInAs("wangxiaoming", "stu123");
        Activity list = follow(BaseActivity.getHomeworkIntent(app, ApplicationConfigHelper.getLastLoginedUserInfo(), false));
        until(() -> hasText(rootOf(list), "查看作业"), 5000, "the handed-in work offers no 查看作业");
        assertTrue(clickInList(rootOf(list), "两位数乘法练习", "seeBtn"));
        Activity review = follow(nextStarted("activity.SeePartActivity", 5000));
        // 答题卡 is set up once the work has loaded, with its title
        until(() -> "两位数乘法练习".contentEquals(((TextView) view(rootOf(review), "homeworkTitle")).getText()), 5000,
                "the work did not load");
        // The ranking is reached from the review's card screen, so its title has to be carried
        // through both screens it passes.
        Activity card = tapToOpen(review, "delBtn", "activity.SeeAllActivity");
        Activity ranking = tapToOpen(card, "seeRank", "activity.ReportRankingActivity");
        assertEquals("两位数乘法练习", ((TextView) view(rootOf(ranking), "homeworkTitle")).getText().toString());
    }

    @Test
    public void spokenHomeworkIsListedScoredAndReported() throws Exception {
        signInAs("wangxiaoming", "stu123");
        // Passing true asks for the spoken homework list.
        Activity list = follow(BaseActivity.getHomeworkIntent(app, ApplicationConfigHelper.getLastLoginedUserInfo(), true));
        until(() -> hasText(rootOf(list), "Unit 1 跟读"), 5000, "the spoken homework is not listed");
        Activity detail = launch("activity.SpokenDetailActivity", new Intent().putExtra("homeworkId", "hw2")
                .putExtra("groupId", "c1").putExtra("userId", "a0000000000000000000000000001005"));
        until(() -> hasText(rootOf(detail), "apple"), 5000, "the first word is not shown");

        // read-along off: each word is recorded at once (a steady voice on the microphone) and the engine's score
        // is stored by the screen
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // The samples are written from offset on, and returning size reports every read as
                // full.
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = (short) (i % 2 == 0 ? 6000 : -6000);
                }
                return size;
            }
        });
        tapView(detail, "rightBtnArea");
        // Read-along is switched off, so a tap on pausBtn records the word at once.
        assertTrue("no read-along switch", tapViewShowing(shadowOf(app).getLatestPopupWindow().getContentView(), "关闭跟读"));
        tapView(detail, "pausBtn");
        // Scoring a recording takes longer than a plain server reply, so these waits allow 10
        // seconds.
        until(() -> spokenScore("s1") > 0, 10000, "the first word was not scored");
        tapView(detail, "nextBtn");
        until(() -> spokenScore("s2") > 0, 10000, "the sentence was not scored");
        JSONObject work = work2("a0000000000000000000000000001005");
        assertEquals(2, work.getIntValue("finishedStatus"));
        int total = work.getIntValue("totalScore");
        // The stored total must be the rounded mean of the two scores, for example 80 and 85 give
        // 82.5, which Math.round turns into 83.
        assertEquals(Math.round((spokenScore("s1") + spokenScore("s2")) / 2f), total);
        Activity report = launch("activity.MySpokenworkReportActivity", new Intent().putExtra("userId", "a0000000000000000000000000001005"));
        until(() -> hasText(rootOf(report), "Unit 1 跟读") && hasText(rootOf(report), String.valueOf(total)), 5000,
                "the spoken report does not show the homework and its score");
    }

    @Test
    public void recordingEndsOnAScreenOpenedBeforeAnotherSpokenScreen() throws Exception {
        signInAs("wangxiaoming", "stu123");
        Intent hw2 = new Intent().putExtra("homeworkId", "hw2").putExtra("groupId", "c1")
                .putExtra("userId", "a0000000000000000000000000001005");
        Activity first = launch("activity.SpokenDetailActivity", hw2);
        launch("activity.SpokenDetailActivity", hw2);
        until(() -> hasText(rootOf(first), "apple"), 5000, "the first word is not shown");
        tapView(first, "rightBtnArea");
        assertTrue("no read-along switch", tapViewShowing(shadowOf(app).getLatestPopupWindow().getContentView(), "关闭跟读"));
        tapView(first, "pausBtn");
        // pausBtn is unclickable while recording, so it turning off and then back on marks one
        // whole recording on the first screen.
        until(() -> !view(rootOf(first), "pausBtn").isClickable(), 5000, "the recording did not start");
        until(() -> view(rootOf(first), "pausBtn").isClickable(), 10000, "the first screen's recording never ended");
    }

    @Test
    public void teacherSeesTheStudyReportsOfTheClass() throws Exception {
        // With only this one work handed in, its 95 seconds are the class average, which the
        // report shows as 1 minute 35 seconds.
        handIn(95);
        signInAs("zhanglaoshi", "teach123");
        Activity written = launch("activity.HomeworkReportActivity", new Intent().putExtra("homeworkId", "hw1"));
        until(() -> hasText(rootOf(written), "王小明") && hasText(rootOf(written), "未完成")
                && hasText(rootOf(written), "填空题"), 5000, "the written report does not list the class and its questions");
        assertEquals("1分35秒", ((TextView) view(rootOf(written), "avgTime")).getText().toString());
        Activity spoken = launch("activity.SpokenworkReportActivity", new Intent().putExtra("homeworkId", "hw2"));
        until(() -> hasText(rootOf(spoken), "李小华") && hasText(rootOf(spoken), "0/2"), 5000,
                "the spoken report does not list the class");
    }

    @Test
    public void spokenReportOffersMoreRanks() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity spoken = launch("activity.SpokenworkReportActivity", new Intent().putExtra("homeworkId", "hw2"));
        until(() -> hasText(rootOf(spoken), "李小华"), 5000, "the spoken report does not list the class");
        // The text must be present among the report's views, not just somewhere in its data.
        assertNotNull("the spoken report offers no 更多... under its ranks", viewShowing(rootOf(spoken), "更多..."));
    }

    @Test
    public void teacherSendsATranscriptAndTheParentSeesIt() throws Exception {
        signInAs("zhanglaoshi", "teach123");
        Activity exams = launch("activity.ScoreManageFaActivity", new Intent());
        until(() -> hasText(rootOf(exams), "期中考试"), 5000, "the class's exam is not listed");
        // The send key belongs to the exam's row, so it is tapped through the row's sendHint view.
        assertTrue("no send button", clickInList(rootOf(exams), "期中考试", "sendHint"));
        JSONObject e1 = server.store().first("exams", "id", "e1");
        // The exam row's state in the store changes to 2 once the transcript has been sent.
        until(() -> e1.getIntValue("state") == 2, 5000, "the transcript was not sent");
        String classPage = transcriptPage(exams, "期中考试");
        // The teacher's page lists every student's subjects and marks.
        assertTrue(classPage, classPage.contains("王小明：语文 92，数学 95") && classPage.contains("李小华：语文 85，数学 88"));

        // The parent signs in after the teacher in the same test, so the transcript sent above is
        // what the parent sees.
        signInAs("wangjiazhang", "parent123");
        Activity scores = launch("activity.ScoreManageActivity", new Intent().putExtra("toId", "a0000000000000000000000000001005"));
        until(() -> hasText(rootOf(scores), "期中考试") && hasText(rootOf(scores), "语文:92"), 5000,
                "the child's transcript is not listed with its subjects");
        String childPage = transcriptPage(scores, "语文:92");
        // The parent's page shows their own child's marks and no other student's.
        assertTrue(childPage, childPage.contains("王小明：语文 92，数学 95") && !childPage.contains("李小华"));
    }

    // ---- helpers ----

    /** Taps the list row that shows the text and reads the page it opens in the web view, as the server answers it */
    private String transcriptPage(Activity list, String text) throws Exception {
        // Climbs from the matching text view to the view whose parent is an AdapterView, which is
        // the list row itself, and clicks that row.
        View row = viewShowing(rootOf(list), text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent page = nextStarted("activity.common.CommonWebViewActivity", 5000);
        // The web view activity gets its page as the param.url extra; the test fetches that URL
        // itself and reads the whole body as UTF-8.
        try (java.io.InputStream in = new java.net.URL(page.getStringExtra("param.url")).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** 王小明 handed hw1 in after the seconds given */
    private void handIn(int usedSecond) {
        // The stored work has empty answers, finishedStatus 2 and the given usedSecond; the report
        // test relies on 95 giving its average time.
        JSONObject done = new JSONObject();
        done.put("homeworkId", "hw1");
        done.put("userId", "a0000000000000000000000000001005");
        done.put("answers", new JSONObject());
        done.put("finishedStatus", 2);
        done.put("usedSecond", usedSecond);
        server.store().insert("homeworkWork", done);
    }

    private JSONObject work(String userId) {
        return workOn("hw1", userId);
    }

    private JSONObject work2(String userId) {
        return workOn("hw2", userId);
    }

    /**
     * Returns the first stored work on that homework that belongs to the user, or null if there is
     * none.
     */
    private JSONObject workOn(String homeworkId, String userId) {
        for (JSONObject w : server.store().where("homeworkWork", "homeworkId", homeworkId)) {
            if (userId.equals(w.getString("userId"))) {
                return w;
            }
        }
        return null;
    }

    private int spokenScore(String qid) {
        JSONObject w = work2("a0000000000000000000000000001005");
        // Gives 0 when there is no work yet or no scores in it, so the polls above keep waiting
        // instead of failing on null.
        return w == null || w.getJSONObject("scores") == null ? 0 : w.getJSONObject("scores").getIntValue(qid);
    }

    private String answer(String userId, String qid) {
        JSONObject w = work(userId);
        // Null when the student has no work stored yet, which lets the polls above keep waiting.
        return w == null ? null : w.getJSONObject("answers").getString(qid);
    }

    /** The colour an option's box shows in its present state */
    private int boxColour(CheckBox box) {
        // getCurrent picks the drawable the background shows for the box's present state; the cast
        // expects that drawable to be a GradientDrawable.
        return ((GradientDrawable) box.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * A depth-first search of the view tree that returns the first CheckBox whose text matches, in
     * child order, or null if there is none.
     */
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
}
