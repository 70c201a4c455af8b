/*
 * Runs the account and settings screens the way a user does and checks the effect both on screen
 * and in the school server's store. Most tests sign in through the app's login model, while
 * parentIdentitiesAreMerged uses the login screen and the timetable test signs in through signInAs
 * as a parent. Screens are launched directly with the extras they expect, and later screens are
 * reached by tapping views. The helpers at the end find views by text, tap or long-press them in
 * the way a finger would, read server pages over plain HTTP and build a small image for upload.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Points, phone, privacy, general settings, feedback, collections, documents, the common web view, image viewing
 * and the PC login, run as the teacher 张老师 runs them (the timetable as the parent 王家长): signed in through the
 * login screen against the stand-in school server, then on the screens the "我" tab (Fragment4) opens, with the
 * extras it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {

    /**
     * ME is the signed-in teacher's user id, which the tests use to look up the teacher's rows in
     * the store.
     */
    private static final String ME = "a0000000000000000000000000001001";

    /**
     * setUp signs no one in, because the tests sign in differently, one as a parent and one
     * through the login screen.
     */
    @Before
    public void setUp() throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        startSchoolServer();
    }

    @Test
    public void signInForPointsThenDetailAndRank() throws Exception {
        // Three score rows are added, one per day: day 1 is stored at 1700000000000 + 86400000 =
        // 1700086400000, and each row is worth 2.
        for (int day = 1; day <= 3; day++) {
            server.store().insert("scoreDetails", JSONObject.parseObject("{\"id\":\"sd" + day + "\",\"userId\":\"" + ME
                    + "\",\"name\":\"发布班级圈\",\"score\":2,\"time\":" + (1700000000000L + day * 86400000L) + "}"));
        }
        signIn();
        Activity points = launch("activity.integral.SignInActivity", new Intent());
        // The sign-in button is shown only after the points have loaded.
        until(() -> view(rootOf(points), "buttonQiandao").getVisibility() == View.VISIBLE, 5000, "points not loaded");
        tapView(points, "buttonQiandao");
        // Exactly one sign-in row must be stored for the teacher.
        until(() -> server.store().where("signIns", "userId", ME).size() == 1, 5000, "the sign-in was not stored");
        until(() -> "11".equals(text(points, "jifen_integral")), 5000, "the new points are not shown");

        tapView(points, "gotoJifenDetail");
        Activity detail = follow(nextStarted("activity.integral.IntegralDetailActivity", 3000));
        until(() -> hasText(rootOf(detail), "签到") && hasText(rootOf(detail), "发布班级圈"), 5000, "the records are not listed");
        // The rank button is on the points screen, not on the detail screen, so the tap goes back
        // to the points screen.
        tapView(points, "rankBtnArea");
        Activity rank = follow(nextStarted("activity.integral.IntegralRankActivity", 3000));
        until(() -> hasText(rootOf(rank), "张老师"), 5000, "the rank list is not shown");
    }

    @Test
    public void phoneIsChangedWithTheSmsCode() throws Exception {
        signIn();
        changePhoneTo("13900000088");
        Activity verify = follow(nextStarted("activity.BindOrChangePhoneVerifyActivity", 5000));
        // lastCode returns the code that the server stored for this number, which the test types
        // in as the user would.
        typeInto(verify, "authCodeEdit", server.store().lastCode("13900000088"));
        tapView(verify, "rightBtn2");
        // A successful check returns the user to the profile screen, and the store then holds the
        // new number.
        nextStarted("activity.ProfileActivity", 8000);
        assertEquals("13900000088", server.store().userById(ME).getString("mobile"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        signIn();
        changePhoneTo("13900000089");
        Activity verify = follow(nextStarted("activity.BindOrChangePhoneVerifyActivity", 5000));
        String code = server.store().lastCode("13900000089");
        // Only the first character is changed, so the code keeps its length but cannot match: for
        // example 4821 becomes 0821, and 0821 becomes 1821. changePhoneTo has already waited for
        // the code to exist.
        typeInto(verify, "authCodeEdit", "0".equals(code.substring(0, 1)) ? "1" + code.substring(1) : "0" + code.substring(1));
        tapView(verify, "rightBtn2");
        until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5000, "no wrong-code notice");
        // The stored number stays the one that changePhoneTo's account carries.
        assertEquals("13800000001", server.store().userById(ME).getString("mobile"));
    }

    @Test
    public void privacyIsSet() throws Exception {
        signIn();
        Activity privacy = launch("activity.MobilePrivacyActivity", new Intent());
        CheckBox parents = (CheckBox) view(rootOf(privacy), "cb_parent");
        // The checkbox reads as checked once the saved settings have loaded.
        until(parents::isChecked, 5000, "the privacy settings are not loaded");
        assertEquals("a teacher's hidden teacher switch keeps no label", View.GONE,
                view(rootOf(privacy), "tv_teacher_tip").getVisibility());
        parents.performClick();
        idle(100);
        until(() -> server.store().first("privacy", "userId", ME) != null
                && !server.store().first("privacy", "userId", ME).getBooleanValue("parentVisible"), 5000, "not stored");
        assertFalse(parents.isChecked());
    }

    @Test
    public void cacheIsCleared() throws Exception {
        signIn();
        File cached = new File(app.getCacheDir(), "cached-picture.jpg");
        // createNewFile returning true shows that the file did not exist before, so its removal
        // afterwards is due to the clear.
        assertTrue(cached.createNewFile());
        Activity common = launch("activity.CommonActivity", new Intent());
        tapView(common, "clear_storage_space");
        // Clearing needs the confirmation in the dialog.
        tapText(ShadowDialog.getLatestDialog(), "清理缓存");
        until(() -> !cached.exists(), 5000, "the cache was not cleared");
    }

    @Test
    public void feedbackIsSent() throws Exception {
        signIn();
        Activity feedback = launch("activity.feedback.FeedbackActivity", new Intent());
        typeInto(feedback, "accountEditText", "希望增加夜间模式。");
        tapView(feedback, "sendFeedBackBtn");
        until(() -> server.store().first("feedback", "content", "希望增加夜间模式。") != null, 5000, "not stored");
        until(feedback::isFinishing, 5000, "the screen stays open");
    }

    @Test
    public void postIsCollectedThenRemoved() throws Exception {
        signIn();
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        until(() -> hasText(rootOf(circle), "明天上午开家长会"), 5000, "the class's post is not shown");
        // Collecting is offered in the dialog that a long press on the post opens.
        longPressText(circle, "明天上午开家长会");
        tapText(ShadowDialog.getLatestDialog(), "收藏");
        until(() -> server.store().where("collects", "userId", ME).size() == 1, 5000, "the collect was not stored");

        Activity collections = launch("activity.MyCollectionActivity", new Intent());
        until(() -> hasText(rootOf(collections), "明天上午开家长会"), 5000, "the collection is not listed");
        longPressText(collections, "明天上午开家长会");
        // Removing a collection also goes through a long press and its dialog.
        tapText(ShadowDialog.getLatestDialog(), "删除");
        until(() -> server.store().where("collects", "userId", ME).isEmpty(), 5000, "the collect was not removed");
    }

    @Test
    public void documentsAreListedSearchedAndDeleted() throws Exception {
        // doc2 is a second document for the teacher, next to the seeded doc1.
        JSONObject second = JSONObject.parseObject("{\"id\":\"doc2\",\"userId\":\"" + ME + "\",\"name\":\"期中英语试卷.pdf\","
                + "\"type\":\"pdf\",\"size\":2048,\"url\":\"\",\"createTime\":1700000900000}");
        server.store().insert("documents", second);
        signIn();
        Activity docs = launch("activity.MyDocumentActivity", new Intent());
        until(() -> hasText(rootOf(docs), "三年级数学教案") && hasText(rootOf(docs), "期中英语试卷"), 5000, "not listed");

        typeInto(docs, "keySearch", "英语");
        tapView(docs, "doSearch");
        // The search must hide the non-matching document and keep the match.
        until(() -> !hasText(rootOf(docs), "三年级数学教案") && hasText(rootOf(docs), "期中英语试卷"), 5000, "search not applied");

        longPressText(docs, "期中英语试卷");
        tapText(ShadowDialog.getLatestDialog(), "删除");
        // Deleting opens a menu dialog first and then a confirmation dialog.
        tapText(ShadowDialog.getLatestDialog(), "确定");
        until(() -> server.store().first("documents", "id", "doc2") == null, 5000, "the document was not deleted");
        // Only the chosen document is deleted.
        assertNotNull(server.store().first("documents", "id", "doc1"));
    }

    @Test
    public void seededDocumentIsSharedToTheClassCircles() throws Exception {
        signIn();
        Activity docs = launch("activity.MyDocumentActivity", new Intent());
        until(() -> hasText(rootOf(docs), "三年级数学教案"), 5000, "not listed");
        longPressText(docs, "三年级数学教案");
        tapText(ShadowDialog.getLatestDialog(), "分享");
        // The share menu offers the class circle as a destination.
        tapText(ShadowDialog.getLatestDialog(), "班级圈");
        Activity write = follow(nextStarted("activity.clazzcircle.ClassSendNoticeActivity", 3000));
        typeInto(write, "content", "本周数学教案，请家长参考。");
        tapView(write, "rightBtn");
        // The post is sent by the service that the write screen starts; the test waits up to 5000
        // ms for it and runs it.
        runService(nextService("service.clazzcircle.NewShareService", 5000));
        until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000, "the document was not shared");
        // a post with the document in the circle of each of his classes (三年级(1)班, 三年级(2)班)
        List<JSONObject> posts = server.store().where("classShares", "words", "本周数学教案，请家长参考。");
        // One post is stored per class that the teacher has, and the first post must carry the
        // seeded document's id and name.
        assertEquals(2, posts.size());
        assertEquals("doc1", posts.get(0).getString("docId"));
        assertEquals("三年级数学教案.txt", posts.get(0).getString("docName"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = StartDriver.Pages.class) // the web view tells its client the page ended
    public void publicAccountArticleIsCollected() throws Exception {
        signIn();
        // the school account's page (its message list's top right button opens it); its history lists its articles
        Activity account = launch("activity.subscription.SubscriptionDetailActivity",
                new Intent().putExtra("publicId", "f0000000000000000000000000000001"));
        Activity messages = tapToOpen(account, "gotoHistoryMsgList", "activity.subscription.SubscriptionMsgHistoryListActivity");
        until(() -> hasText(rootOf(messages), "春季运动会圆满结束"), 5000, "the article is not listed");
        assertTrue(tapExact(rootOf(messages), "春季运动会圆满结束"));
        Activity web = follow(nextStarted("activity.common.CommonWebViewActivity", 3000));
        // The more menu appears only after the page has finished loading.
        until(() -> view(rootOf(web), "moreSelectLayout").getVisibility() == View.VISIBLE, 3000, "no more menu on the article");
        tapView(web, "moreSelectLayout");
        // The collect item sits in the popup or dialog that the more menu opens.
        tapId(web, "collect_public");
        until(() -> server.store().where("collects", "userId", ME).size() == 1, 5000, "the article was not collected: "
                + ShadowToast.getTextOfLatestToast());
        JSONObject collect = server.store().where("collects", "userId", ME).get(0);
        // The collect row must be stored with resType 4, the article's title and the account as
        // its source.
        assertEquals(4, collect.getIntValue("resType"));
        assertEquals("春季运动会圆满结束", collect.getString("title"));
        assertEquals("f0000000000000000000000000000001", collect.getString("sourceId"));
    }

    @Test
    public void imageIsViewedAndSaved() throws Exception {
        // putFile returns the path under /files/ at which the server serves the stored PNG.
        String image = server.baseUrl() + "/files/" + server.store().putFile("avatar", "l.png", "image/png", png(), ME);
        server.store().userById(ME).put("avatarUrl", image);
        signIn();
        Activity info = launch("activity.UserInfoActivity",
                new Intent().putExtra("self", true).putExtra("param_userid", ME));
        // The head image gets its click listener once it is shown.
        until(() -> view(rootOf(info), "portraitImageView").hasOnClickListeners(), 5000, "the head image is not shown");
        tapView(info, "portraitImageView");
        Activity viewer = follow(nextStarted("activity.viewimage.ViewImageActivity", 3000));
        File saved = new File(com.selmelia.jalvilio.android.common.Constants.IMAGE_DOWN_LOAD);
        // The count is 0 when the folder does not exist yet.
        int before = saved.exists() ? saved.list().length : 0;
        View photo = view(rootOf(viewer), "imageView");
        // A GlideBitmapDrawable in the image view shows that Glide has loaded the picture.
        until(() -> ((android.widget.ImageView) photo).getDrawable()
                instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable, 5000, "the image is not loaded");
        longPress(photo);
        tapText(ShadowDialog.getLatestDialog(), "保存图片");
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving must add exactly one file to the folder.
        assertEquals(before + 1, saved.list().length);
    }

    @Test
    public void pcLoginIsConfirmedFromAScannedCode() throws Exception {
        // The server creates a login code before anyone signs in; its qrContent is what a scan
        // returns, and qrCodeValue is what its state is looked up by.
        JSONObject code = JSONObject.parseObject(get("/user/getQrCode.htm"));
        signIn();
        Activity join = launch("activity.myclass.MyClassSearchAddActivity", new Intent());
        tapView(join, "rightBtnArea");
        // The scan screen is started for a result, and the test returns the code to the screen
        // itself.
        Intent scan = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals("com.zbar.lib.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_url", code.getString("qrContent")));
        Activity pc = follow(nextStarted("activity.PCLoginActivity", 3000));
        // The button reads 确认登录 only after the scanned code has been checked with the server.
        until(() -> "确认登录".equals(text(pc, "okBtn")), 5000, "the code is not checked");
        tapView(pc, "okBtn");
        nextStarted("tabfragment.MainActivity", 5000);
        assertTrue(pc.isFinishing());
        // After the confirmation the code's state must be 1 and carry the teacher's id.
        JSONObject state = JSONObject.parseObject(get("/user/getQrCodeState.htm?qrCodeValue=" + code.getString("qrCodeValue")));
        assertEquals(1, state.getIntValue("status"));
        assertEquals(ME, state.getString("userId"));
    }

    @Test
    public void parentIdentitiesAreMerged() throws Exception {
        // The extra is the string false, not a boolean.
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        typeInto(login, "usernameEditText", "13800003511");
        typeInto(login, "passwordEditText", "chen123456");
        tapView(login, "loginBtn");
        // This number signs in to several identities, so the login dialog lists them and the first
        // one is chosen.
        Dialog chooser = shownDialog(APP + "view.LoginDialog", "choiceArea", 5000);
        android.widget.ListView identities = (android.widget.ListView) view(chooser.getWindow().getDecorView(), "choiceArea");
        identities.getAdapter().getView(0, null, identities).performClick();
        nextStarted("tabfragment.MainActivity", 5000);

        Activity merge = launch("activity.account.AccountMergeInfoActivity", new Intent());
        assertTrue("the other identity is not listed", hasText(rootOf(merge), "将被合并"));
        tapView(merge, "now_hebin");
        Dialog confirm = shownDialog(null, "veriftBtn", 3000);
        view(confirm.getWindow().getDecorView(), "veriftBtn").performClick();
        // Merging removes one user row and moves its child onto the user that remains.
        until(() -> server.store().userById("a0000000000000000000000000003512") == null, 5000, "not merged");
        assertTrue(server.store().userById("a0000000000000000000000000003511").getJSONArray("childIds")
                .contains("a0000000000000000000000000001006"));
        assertFalse("the confirmation stays open", confirm.isShowing());
        until(() -> hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "合并成功"), 5000, "no success shown");
    }

    @Test
    public void parentSeesTheTimetableOfEachChild() throws Exception {
        signInAs("wangjiazhang", "parent123");
        Activity schedule = launch("activity.ScheduleActivity", new Intent());
        com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView) view(rootOf(schedule), "schedule_WebView");
        // the first child's tab is open: its class's week, with the teacher of each lesson
        String path = page.getUrl().substring(server.baseUrl().length());
        assertEquals("/user/2/schedule.htm?userId=a0000000000000000000000000001005&mapType=100", path);
        String week = get(path);
        assertTrue(week, week.contains("王小明的课程表") && week.contains("数学<br>张老师"));
        // Tapping the second child's tab must switch the page to that child's timetable.
        assertTrue(tapExact(rootOf(schedule), "王小红"));
        week = get(page.getUrl().substring(server.baseUrl().length()));
        assertTrue(week, week.contains("王小红的课程表") && week.contains("英语<br>李老师"));
    }

    // ---- helpers ----

    /** Signs 张老师 in through the app's login model, with the school site at this test's server */
    private void signIn() throws Exception {
        // the region's site, as the login screen reads it (the stand-in's address, and an IM address: the IM service's
        // start fails on its own thread without one)
        com.selmelia.jalvilio.android.entity.WebsiteConfig site =
                com.selmelia.jalvilio.android.db.DBManager.getWebsiteConfigDaoAdapter().getAllWebsiteConfigs().get(0);
        // login() runs on the test thread, with a Handler on the main looper; its Results must be
        // successful for the test to continue.
        com.selmelia.jalvilio.android.entity.Results signedIn = new com.selmelia.jalvilio.android.model.LoginModel(app,
                site, new com.selmelia.jalvilio.android.entity.LoginUser("zhanglaoshi", "teach123"), false, true,
                new android.os.Handler(android.os.Looper.getMainLooper())).login();
        assertTrue("not signed in: " + signedIn.getMessage(), signedIn.isSuccess());
    }

    /** From the phone screen Fragment4 opens (with the account it sends), to the SMS code sent after the image code */
    private void changePhoneTo(String phone) throws Exception {
        // The account is built as Fragment4 sends it; 13800000001 is the teacher's stored number,
        // which wrongSmsCodeIsRefused expects to stay unchanged.
        com.selmelia.jalvilio.android.entity.Account account = new com.selmelia.jalvilio.android.entity.Account();
        account.setNickname("张老师");
        account.setPhone("13800000001");
        account.setSex(2);
        Activity bind = launch("activity.BindOrChangePhoneActivity", new Intent().putExtra("account_str", account));
        tapView(bind, "button");
        Activity one = follow(nextStarted("activity.BindOrChangePhoneOneActivity", 3000));
        // On the first step the new number goes into the field with the id authCodeEdit.
        typeInto(one, "authCodeEdit", phone);
        tapView(one, "rightBtn2");
        // The SMS code is sent only after the image code in the dialog has been answered.
        answerImageCode(ShadowDialog.getLatestDialog());
        until(() -> server.store().lastCode(phone) != null, 5000, "no SMS code sent");
    }

    /**
     * Plain GET against the server; getInputStream throws on an error status, so a failing page
     * fails the test. The body is decoded as UTF-8.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An 8 by 8 bitmap filled with one colour and encoded as PNG, which is lossless, so the
     * quality of 100 has no effect.
     */
    private static byte[] png() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A finger held on the view's centre, as the photo view's gesture detector sees it */
    private void longPress(View v) {
        // The down and up events share the down time t, and the wait between them is longer than
        // the long-press timeout, so the gesture detector fires its long press before the finger
        // lifts.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 200);
        long u = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP,
                v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle(100);
    }

    /**
     * The view under the id must be a TextView.
     */
    private String text(Activity a, String idName) {
        return ((TextView) view(rootOf(a), idName)).getText().toString();
    }

    /** The shown text view with the text, in the screen or in a row its lists' adapters make */
    private TextView textView(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView found = textView(list.getAdapter().getView(i, null, list), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item showing exactly the text in the dialog (the text or the nearest row around it that is tapped) */
    private void tapText(Dialog dialog, String text) {
        assertNotNull("no dialog for " + text, dialog);
        assertTrue("no item " + text, tapExact(dialog.getWindow().getDecorView(), text));
        idle(100);
    }

    private boolean tapExact(View v, String text) {
        // An exact match on the text climbs to the nearest view with a click listener, and the
        // result of that click is returned; when no ancestor has a listener, the result is false.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View target = v;
            while (target != null && !target.hasOnClickListeners()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            return target != null && target.performClick();
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A clickable view inside the row is tried first. If the row has none but shows
                // text containing the given text, the list's own item click runs with that row's
                // position and id.
                if (tapExact(row, text)) {
                    return true;
                }
                if (textView(row, text) != null) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        // Children are tried in order, and the first successful tap ends the search.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapExact(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Holds a finger on the text: on it, or on the nearest view around it that takes a long press */
    private void longPressText(Activity a, String text) {
        View target = textView(rootOf(a), text);
        assertNotNull("no " + text, target);
        // Rows from an adapter have no parent, so for text inside a list row the climb stops at
        // the row.
        while (target != null && !target.isLongClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        assertNotNull("nothing takes a long press on " + text, target);
        target.performLongClick();
        idle(100);
    }

    /** Taps the view of the id in the latest popup window or dialog, if it is shown */
    private void tapId(Activity a, String idName) {
        // Whenever a popup window has been shown, it is searched in preference to the latest
        // dialog.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup != null ? popup.getContentView() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // isShown requires the view and all of its ancestors to be visible.
        assertTrue(idName + " is not shown", view(content, idName).isShown());
        view(content, idName).performClick();
        idle(100);
    }
}
