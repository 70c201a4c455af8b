package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The messages tab's rows that the school server's changes bring, for the parent 小明爸爸 signed in through the
 * login screen with the stand-in IM server on the school server's store: the teacher 张老师 (on his own device: his
 * requests to the school server) sends a unit notice, a transcript, a class circle notice; the parent's row shows it
 * and opens its screen. The parent's system notices (the IM server's SysAndAppNews answer) make the 系统消息 row.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String PARENT = "a0000000000000000000000000001004";
    private static final String XIAOMING = "a0000000000000000000000000001005";

    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        grantScreenPermissions();
        startSchoolServer();
        startImServer();
        tabs = follow(signInAs("wangjiazhang", "parent123"));
        until(() -> im.isOnline(PARENT), 10000, "the app's IM client did not log in");
    }

    @Test
    public void unitNoticeGivesTheParentTheSchoolNoticeRow() throws Exception {
        teacher("/schoolNotice/sendSchoolNotice.htm", "noticeType=6&receiverObjects=ng1&content=明天下午开家长会");
        until(() -> hasText(tabs.getWindow().getDecorView(), "明天下午开家长会"), 5000, "no notice row");
        android.widget.ListView rows = (android.widget.ListView) view(rootOf(tabs), "frame_tab_list");
        until(() -> rowOf(rows, "系统消息") > rowOf(rows, "明天下午开家长会"), 5000,
                "the new row is not above the older system notices");

        Activity notices = follow(openRow(rootOf(tabs), "明天下午开家长会", "activity.unitnotice.UnitNoticeActivity"));
        until(() -> hasText(rootOf(notices), "明天下午开家长会"), 5000, "the notice is not listed");
    }

    @Test
    public void transcriptGivesTheParentTheTranscriptRow() throws Exception {
        teacher("/exam/sendTranscript.htm", "examId=e1");
        until(() -> hasText(tabs.getWindow().getDecorView(), "小明：期中考试"), 5000, "no transcript row");

        Intent open = openRow(rootOf(tabs), "小明：期中考试", "activity.ScoreManageActivity");
        assertEquals(XIAOMING, open.getStringExtra("toId"));
        Activity scores = follow(open);
        until(() -> hasText(rootOf(scores), "期中考试"), 5000, "the transcript is not listed");
    }

    @Test
    public void classRowShowsTheTeachersPostAndOpensTheClassCircle() throws Exception {
        until(() -> hasText(tabs.getWindow().getDecorView(), "三年级(1)班"), 5000, "no row for the parent's class");
        teacher("/group/sendGroupNotice.htm", "groupId=c1&words=周五下午三点开家长会");
        until(() -> hasText(tabs.getWindow().getDecorView(), "张老师:周五下午三点开家长会"), 5000,
                "the class row does not show the post");

        Intent open = openRow(rootOf(tabs), "三年级(1)班", "activity.clazzcircle.ClassCircleActivity");
        assertEquals("c1", open.getStringExtra("groupId"));
        assertEquals("the feed is not told of the new post, so it shows its stale copy", 1,
                open.getIntExtra("messageNum", 0));
    }

    @Test
    public void systemNoticesRowOpensTheirCategories() throws Exception {
        until(() -> hasText(tabs.getWindow().getDecorView(), "系统通知:王小明 在 期中考试 中的成绩已发布"), 5000,
                "no system notice row");

        Activity categories = follow(openRow(rootOf(tabs), "系统消息", "activity.NoticeCategoryActivity"));
        assertTrue("the category is not listed", hasText(rootOf(categories), "系统通知"));
    }

    /** The position of the first row of the list that shows the text, or -1 */
    private int rowOf(android.widget.ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (hasText(rows.getAdapter().getView(i, null, rows), text)) {
                return i;
            }
        }
        return -1;
    }

    /** A request of the teacher's app to the school server (form values as given, encoded here) */
    private void teacher(String path, String form) throws Exception {
        StringBuilder query = new StringBuilder("ticket=" + server.store().openTicket(TEACHER));
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            query.append('&').append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(reply, 1, com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("success"));
        }
    }
}
