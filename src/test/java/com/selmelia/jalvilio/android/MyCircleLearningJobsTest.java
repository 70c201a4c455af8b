/*
 * Drives the circle and learning-circle screens end to end under Robolectric. Each test launches
 * an activity by its class path with the extras a caller would send, taps views by id name, and
 * then polls the school server's store, the app's local database or the screen until the expected
 * change shows. setUp grants the audio and camera permissions, starts both servers and signs in as
 * the seeded circle's admin, so tests that need another account sign in again themselves. Tests
 * set up cases by editing the server store's rows directly and read results back from it, the
 * local DAOs or the cache. The private helpers at the end wrap dialog confirmation, row taps,
 * member requests and id lookups.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.util.CacheUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ConcurrentModificationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

/**
 * My-circles and learning-circle jobs, as the teacher 张老师 (a0000000000000000000000000001001, admin of the seeded circle ci1 with 王小明's
 * family as members) does them: signed in through the login screen against the stand-in school and IM servers, then
 * on the screens with the extras their callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCircleLearningJobsTest extends JobsTestBase {

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before any screen launches, so the recording and camera
        // paths do not stop at a permission prompt.
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Both servers must be up before signInAs, because signing in goes through the login
        // screen against them.
        startSchoolServer();
        startImServer();
        signInAs("zhanglaoshi", "teach123");
    }

    @Test
    public void circleIsCreated() throws Exception {
        Activity create = launch("activity.mycircle.CreateCircleActivity", new Intent());
        typeInto(create, "circle_name", "摄影兴趣圈");
        typeInto(create, "circle_remark", "周末一起拍照");
        tapView(create, "rightBtn2");
        // This is polled because the create request completes some time after the tap returns. The
        // row is found by the typed name, since the test does not know the id the server assigns.
        until(() -> server.store().first("circles", "name", "摄影兴趣圈") != null, 5000, "the circle was not created");
        JSONObject circle = server.store().first("circles", "name", "摄影兴趣圈");
        // The owner must be the signed-in account's id, and the remark typed on the form is stored
        // as the circle's brief.
        assertEquals("a0000000000000000000000000001001", circle.getString("ownerId"));
        assertEquals("周末一起拍照", circle.getString("brief"));
    }

    @Test
    public void circleIsFoundByItsNumber() throws Exception {
        Activity search = launch("activity.mycircle.SearchCircleActivity", new Intent());
        // 200100 is the seeded circle's number. Searching it must open the info screen for ci1,
        // which then shows the number behind its label.
        typeInto(search, "search_circle", "200100");
        tapView(search, "searchBtn");
        Intent open = nextStarted("activity.mycircle.CircleInfoActivity", 5000);
        assertEquals("ci1", open.getStringExtra("circleId"));
        // follow starts the info screen with the very intent the search screen sent, so the check
        // also covers the extras it passed.
        Activity info = follow(open);
        until(() -> hasText(rootOf(info), "圈号：200100"), 5000, "the circle's number is not shown");
    }

    @Test
    public void noCirclesIsSaid() throws Exception {
        // This signs in again as an account with no circles, replacing the account signed in by
        // setUp. The list must then show its empty-state text.
        signInAs("zhaoxiaojun", "stu123");
        Activity circles = launch("activity.mycircle.MyCircleListActivity", new Intent());
        until(() -> hasText(rootOf(circles), "暂无圈子"), 5000, "我的圈子 with no circles says nothing");
    }

    @Test
    public void topicWithAPictureIsPosted() throws Exception {
        // the circle's feed is entered before the post (it fetches the topics) and again after it (the phone's copy)
        Activity feed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        // 鸡兔同笼 is the seeded topic's text. Once it shows, the feed has fetched the circle's
        // topics.
        until(() -> hasText(feed.getWindow().getDecorView(), "鸡兔同笼"), 5000, "the circle's topic is not shown");
        Activity write = launch("activity.mycircle.WriteTopicActivity", new Intent().putExtra("circleId", "ci1"));
        // the add-picture cell, then 拍照 in the picker: the camera is asked to write to a file (which the
        // system hands to the media scanner first)
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        android.widget.GridView album = (android.widget.GridView) view(write.getWindow().getDecorView(), "albumDisplayView");
        // Cell 0's view is built straight from the adapter and clicked, rather than found among
        // the grid's children.
        view(album.getAdapter().getView(0, null, album), "album_item_photo").performClick();
        confirm("拍照");
        // Other activities may have been started before the camera. So started intents are drained
        // until one carries the image-capture action, and null means none did.
        Intent camera = shadowOf(app).getNextStartedActivity();
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the camera was not opened", camera);
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The app asked the camera to write to a file. An 8x8 PNG is written to that path here, so
        // the result the app gets points at a real image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream photo = new java.io.FileOutputStream(out.getPath())) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo);
        }
        // RESULT_OK is delivered to the write screen as the camera would deliver it, with no data
        // intent, because the picture is already in the output file.
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        typeInto(write, "content", "今天拍的晚霞");
        tapView(write, "rightBtn2");
        // The write screen started the topic service. runService runs it here, and isStoppedBySelf
        // shows it finished its work before the server's posts are checked.
        Service topic = runService(nextService("service.mycircle.TopicService", 5000));
        until(() -> shadowOf(topic).isStoppedBySelf(), 8000, "the topic was not sent");
        until(() -> server.store().first("posts", "content", "今天拍的晚霞") != null, 8000, "the topic was not stored");
        Activity again = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        // This is read once without polling, so the just-posted label must already be on the feed
        // when it is launched.
        assertTrue("the topic is not listed as just posted", hasText(again.getWindow().getDecorView(), "刚刚"));
        JSONObject post = server.store().first("posts", "content", "今天拍的晚霞");
        // The stored post must belong to the circle the write screen was opened for.
        assertEquals("ci1", post.getString("circleId"));
        // the picture went to the cloud store (or, with the cloud off, to the school's file service)
        String pics = post.getString("pics");
        assertTrue("no picture uploaded: " + post, pics.contains("/upload/circle/") || pics.contains("/files/"));
    }

    @Test
    public void emptyTopicIsRefused() throws Exception {
        Activity write = launch("activity.mycircle.WriteTopicActivity", new Intent().putExtra("circleId", "ci1"));
        // The send button is tapped with no content typed.
        tapView(write, "rightBtn2");
        // The idle gives the toast time to be shown before it is read.
        idle(300);
        assertEquals("请填写话题内容", ShadowToast.getTextOfLatestToast());
        // null here means no service was started since the launch, so the empty topic never left
        // the screen.
        assertNull("an empty topic went to the service", shadowOf(app).getNextStartedService());
    }

    @Test
    public void topicIsPraisedAndCommented() throws Exception {
        // p1 is a seeded post, and the detail screen takes its id under the topId key.
        Activity detail = launch("activity.mycircle.CircleDetailActivity", new Intent().putExtra("topId", "p1"));
        until(() -> hasText(detail.getWindow().getDecorView(), "鸡兔同笼"), 5000, "the topic is not shown");
        tapView(detail, "praise_layout");
        // ids gives an empty array while the row or key is missing, so this keeps polling instead
        // of throwing until the praise is stored.
        until(() -> ids("posts", "p1", "praiseIds").contains("a0000000000000000000000000001001"), 5000, "the praise was not stored");
        tapView(detail, "comment_layout");
        typeInto(detail, "content", "我来试试");
        tapView(detail, "sendBtn");
        // The comments are matched as JSON text rather than entry by entry, because the entries
        // are objects.
        until(() -> ids("posts", "p1", "comments").toJSONString().contains("我来试试"), 5000, "no comment stored");
        // After sending, the comment must show on the detail screen with the just-now time label.
        until(() -> hasText(detail.getWindow().getDecorView(), "刚刚"), 5000, "the comment is not shown with its time");
    }

    @Test
    public void renameComingToTheDetailOfADeletedTopicIsTakenQuietly() throws Exception {
        Activity detail = launch("activity.mycircle.CircleDetailActivity", new Intent().putExtra("topId", "p9"));
        // p9 is expected to come back from the server as deleted, so the screen must say so in a
        // toast.
        until(() -> "话题已删除".equals(ShadowToast.getTextOfLatestToast()), 5000, "the deleted topic is not told");
        // A friend-rename broadcast arriving after that must leave the screen open rather than
        // finish it.
        app.sendBroadcast(new Intent("action.friend.name.modify")
                .putExtra("param.to.id", "a0000000000000000000000000001004").putExtra("param.remark.name", "小明爸爸"));
        idle(100);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void membersCommentAndPraiseComeToTheAuthorsCircleMessages() throws Exception {
        // 王家长 praises and comments 张老师's topic before 张老师's app, signed in, connects to the IM server
        asMember("/circle/praise.json?shareId=p1");
        // The words are URL-encoded as UTF-8 because they travel in the query string.
        asMember("/circle/comment.json?shareId=p1&words=" + java.net.URLEncoder.encode("我家孩子报名", "UTF-8"));
        launch("activity.mycircle.MyCircleListActivity", new Intent());
        // Waits up to ten seconds for exactly two new circle messages for ci1 owned by the
        // signed-in account, one for each request above.
        until(() -> com.selmelia.jalvilio.android.db.DBManager.getCircleMessageDao()
                .getNewMessageListByOwerUserId("ci1", "a0000000000000000000000000001001").size() == 2, 10000,
                "the circle messages did not come");
        Activity feed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        // The feed shows a banner counting those two messages. Tapping its newMessage view must
        // open the message list, and that list must include the comment's words.
        until(() -> hasText(rootOf(feed), "2条新消息"), 5000, "no new-message bar in the circle's feed");
        assertTrue(clickInList(rootOf(feed), "2条新消息", "newMessage"));
        Activity messages = follow(nextStarted("activity.mycircle.CircleMessageActivity", 2000));
        assertTrue("the comment is not listed", hasText(rootOf(messages), "我家孩子报名"));
    }

    @Test
    public void adminRemovesAMemberFromTheMemberCount() throws Exception {
        Activity info = launch("activity.mycircle.CircleInfoActivity", new Intent().putExtra("circleId", "ci1"));
        // The seeded circle has three members, so 3人 is shown before anything changes.
        until(() -> hasText(rootOf(info), "3人"), 5000, "the member count is not shown");
        tapView(info, "circleInfoMemberNum");
        // The intent is kept so the member screen's result can be handed back to the info screen
        // with it later.
        Intent open = nextStarted("activity.mycircle.ChooseCircleMemberActivity", 2000);
        Activity members = follow(open);
        ListView list = (ListView) view(rootOf(members), "memberListView");
        until(() -> hasText(list, "小明爸爸"), 5000, "the members are not listed");
        // The top-right menu's remove entry puts the list into selection mode. Then every row
        // whose view shows the member's name is clicked to select it.
        tapView(members, "rightBtnArea");
        confirm("移除成员");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), "小明爸爸")) {
                shadowOf(list).performItemClick(i);
            }
        }
        tapView(members, "removeBtn");
        confirm("确定");
        // Removal must take the member's id out of the circle's memberIds on the server.
        until(() -> !ids("circles", "ci1", "memberIds").contains("a0000000000000000000000000001004"), 5000, "not removed");
        // The member screen's result carries the new count: 3 members less the 1 removed gives 2.
        // That count is set only once the list has been loaded again.
        until(() -> shadowOf(members).getResultIntent().getIntExtra("memberNum", 0) == 2, 5000,
                "the member list was not loaded again");
        // The members screen's result code and intent are delivered to the info screen by hand, as
        // if the chooser had finished. The count on screen must then drop to 2.
        shadowOf(info).receiveResult(open, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue("the member count did not drop", hasText(rootOf(info), "2人"));
    }

    @Test
    public void adminAddsAFriendPickedInTheContacts() throws Exception {
        // The screen is launched directly with the circle and its admin as extras, the pair the
        // info screen sends.
        Activity members = launch("activity.mycircle.ChooseCircleMemberActivity",
                new Intent().putExtra("circleId", "ci1").putExtra("adminId", "a0000000000000000000000000001001"));
        ListView list = (ListView) view(rootOf(members), "memberListView");
        until(() -> hasText(list, "小明爸爸"), 5000, "the members are not listed");
        // the chooser lists the friends stored when it opens; they come with the IM sign-in
        until(() -> DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId("a0000000000000000000000000001001",
                "a0000000000000000000000000001002") && DBManager.getEtohUserDaoAdapter().getEtohUser(
                "a0000000000000000000000000001002") != null, 20000, "the friends are not stored");
        tapView(members, "rightBtnArea");
        confirm("添加成员");
        // The add entry of the menu opens the address book. clickInList is retried until the
        // friend's row exists and its checkbox has been tapped.
        Activity book = follow(nextStarted("activity.AddressBookActivity", 2000));
        until(() -> clickInList(rootOf(book), "李老师", "selectCheckBox"), 8000, "no friend 李老师 to pick");
        tapView(book, "addGroupBtn");
        // Tapping the add button must close the picker.
        assertTrue("the picker stays open", book.isFinishing());
        until(() -> ids("circles", "ci1", "memberIds").contains("a0000000000000000000000000001002"), 5000, "not added");
        // The reloaded list must show the new member and report a count of 4, the 3 seeded plus
        // the 1 added.
        until(() -> hasText(list, "李老师") && shadowOf(members).getResultIntent().getIntExtra("memberNum", 0) == 4, 5000,
                "the member list was not loaded again");
    }

    @Test
    public void memberLimitedByTheAdminLosesTheTopicKey() throws Exception {
        // Signs in as the member whose id is later written into the circle's silentIds.
        signInAs("wangjiazhang", "parent123");
        Activity circles = launch("activity.mycircle.MyCircleListActivity", new Intent());
        until(() -> hasText(rootOf(circles), "数学兴趣圈"), 5000, "the circle is not listed");
        Activity feed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        // Before the limit, the member's feed offers the write-topic entry.
        assertEquals(View.VISIBLE, view(rootOf(feed), "layout_write_topic").getVisibility());
        // 张老师 limits 小明爸爸 (话题发布权限) while his feed is open; he opens 圈子资料 from it
        server.store().first("circles", "id", "ci1").put("silentIds",
                JSONArray.parseArray("[\"a0000000000000000000000000001004\"]"));
        // The limit was written straight into the server's row. Opening the info screen from the
        // feed is what must make the feed hide the write entry, polled until it is GONE.
        tapToOpen(feed, "rightBtnArea", "activity.mycircle.CircleInfoActivity");
        until(() -> view(rootOf(feed), "layout_write_topic").getVisibility() == View.GONE, 5000, "发话题 is still shown");
    }

    @Test
    public void readersOfATopicAreListed() throws Exception {
        JSONObject post = server.store().first("posts", "id", "p1");
        // The seeded post p1 is switched to need read signing and given one signed member, so the
        // sign screen should count one reader and one not yet read.
        post.put("signSwitch", 1);
        JSONArray signed = new JSONArray();
        signed.add("a0000000000000000000000000001004");
        post.put("signIds", signed);
        // The sign screen takes its ids under param.* keys, with the signed-in account as the
        // user.
        Activity sign = launch("activity.mycircle.CircleShareSignActivity", new Intent()
                .putExtra("param.circleid", "ci1").putExtra("param.shareid", "p1").putExtra("param.userid", "a0000000000000000000000000001001"));
        until(() -> hasText(sign.getWindow().getDecorView(), "已读1人"), 5000, "the read count is not shown");
        assertTrue(hasText(sign.getWindow().getDecorView(), "未读1人"));
    }

    @Test
    public void memberLeavesAndAdminDisbands() throws Exception {
        JSONObject circle = server.store().first("circles", "id", "ci1");
        // The owner is moved to another member, so the signed-in account opens the settings as a
        // plain member. It must not see the owner's transfer row.
        circle.put("ownerId", "a0000000000000000000000000001004");
        Activity setting = launch("activity.mycircle.CircleSettingActivity",
                new Intent().putExtra("circleId", "ci1").putExtra("adminId", "a0000000000000000000000000001004"));
        assertFalse("a member is shown the owner's rows", hasText(rootOf(setting), "转让圈主"));
        tapView(setting, "out_circle");
        confirm("确定");
        // Leaving must take the signed-in id out of the circle's memberIds on the server.
        until(() -> !ids("circles", "ci1", "memberIds").contains("a0000000000000000000000000001001"), 5000, "the member did not leave");

        // The row is restored so the signed-in account is owner and member again. The same
        // settings screen then offers disbanding.
        circle.put("ownerId", "a0000000000000000000000000001001");
        circle.getJSONArray("memberIds").add("a0000000000000000000000000001001");
        Activity admin = launch("activity.mycircle.CircleSettingActivity",
                new Intent().putExtra("circleId", "ci1").putExtra("adminId", "a0000000000000000000000000001001"));
        tapView(admin, "dissolution_circle");
        confirm("确定");
        // Disbanding must delete the circle row. The following check requires that no post with
        // circleId ci1 is left either.
        until(() -> server.store().first("circles", "id", "ci1") == null, 5000, "the circle was not disbanded");
        assertNull(server.store().first("posts", "circleId", "ci1"));
    }

    @Test
    public void memberWhoLeavesIsTakenOffTheStoredMemberCount() throws Exception {
        JSONObject circle = server.store().first("circles", "id", "ci1");
        // The owner is moved to another member, so the signed-in account can leave from the
        // settings.
        circle.put("ownerId", "a0000000000000000000000000001004");
        // 王小明 stays a member, limited from posting topics
        circle.put("silentIds", JSONArray.parseArray("[\"a0000000000000000000000000001005\"]"));
        // The info screen first shows the three members. The test then waits until all three are
        // stored locally, so the leave starts from a local count of 3.
        Activity info = launch("activity.mycircle.CircleInfoActivity", new Intent().putExtra("circleId", "ci1"));
        until(() -> hasText(rootOf(info), "3人"), 5000, "the member count is not shown");
        Activity setting = launch("activity.mycircle.CircleSettingActivity",
                new Intent().putExtra("circleId", "ci1").putExtra("adminId", "a0000000000000000000000000001004"));
        until(() -> com.selmelia.jalvilio.android.db.DBManager.getCircleMemberDao().findMemberCounts("ci1") == 3, 5000,
                "the members were not stored");
        tapView(setting, "out_circle");
        confirm("确定");
        until(() -> !ids("circles", "ci1", "memberIds").contains("a0000000000000000000000000001001"), 5000, "the member did not leave");
        // The locally stored circle detail for ci1, under the signed-in account, must show 2: the
        // 3 stored less the 1 who left. This is the phone's copy, not the server's row.
        until(() -> com.selmelia.jalvilio.android.db.DBManager.getCircleInfoDao()
                .findCircleDetailById("ci1", "a0000000000000000000000000001001").getMemberNum() == 2, 5000,
                "the stored member count is not the 2 left");
    }

    @Test
    public void learningShareIsPostedCommentedAndDeleted() throws Exception {
        // the circle stays open under the write screen and follows the share's sending
        Activity circle = launch("activity.learning.LearningCircleActivity", new Intent());
        Activity write = launch("activity.learning.LearningWriteShareActivity", new Intent());
        typeInto(write, "shareContentText", "背古诗的小窍门");
        tapView(write, "rightBtn2");
        // The write screen started the share service, which is run here. The server's
        // learningShares table is then polled by the share's words.
        runService(nextService("service.LearningShareService", 5000));
        until(() -> server.store().first("learningShares", "words", "背古诗的小窍门") != null, 8000, "not shared");
        // The id the server gave the share is read back for the detail screen and the delete
        // check.
        String id = server.store().first("learningShares", "words", "背古诗的小窍门").getString("id");

        Activity detail = launch("activity.learning.LearningDetailActivity", new Intent().putExtra("topId", id));
        until(() -> hasText(detail.getWindow().getDecorView(), "背古诗的小窍门"), 5000, "the share is not shown");
        tapView(detail, "commentLayout");
        typeInto(detail, "content", "很有用");
        tapView(detail, "sendBtn");
        until(() -> ids("learningShares", id, "comments").toJSONString().contains("很有用"), 5000, "no comment stored");

        ListView list = (ListView) view(circle.getWindow().getDecorView(), "learningCircleListView");
        until(() -> hasText(list, "背古诗的小窍门"), 5000, "the share is not listed");
        // The share is deleted from its row on the circle screen opened first, once that list has
        // picked the share up.
        assertTrue("the share has no row", clickInList(list, "背古诗的小窍门", "deleteText"));
        confirm("确定");
        // Confirming must remove the share's row from the server.
        until(() -> server.store().first("learningShares", "id", id) == null, 5000, "the share was not deleted");
    }

    @Test
    public void documentSharedToTheLearningCircleTellsItsOutcome() throws Exception {
        // what 我的文档's 分享 → 学习圈 hands the share service for 三年级数学教案.txt
        com.selmelia.jalvilio.android.entity.learning.LearningCircle doc = new com.selmelia.jalvilio.android.entity.learning.LearningCircle();
        doc.setId("lsDoc");
        doc.setUserId("a0000000000000000000000000001001");
        doc.setWords("三年级数学教案，给大家参考");
        doc.setPics("");
        doc.setDocId("doc1");
        doc.setDocName("三年级数学教案.txt");
        // The share carries a document id and name, an empty picture list and the DOC share type.
        doc.setShareType(com.selmelia.jalvilio.android.enums.ShareTypeEnum.DOC.getValue());
        // The service gets the share and the last signed-in user, as the documents screen hands
        // them. The test passes once any broadcast with the share-change action was sent, whatever
        // outcome it reports.
        runService(new Intent(app, Class.forName(APP + "service.LearningShareService")).putExtra("learningCircle", doc)
                .putExtra("loginedUser", com.selmelia.jalvilio.android.helper.ApplicationConfigHelper.getLastLoginedUserInfo()));
        until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "learning.circle.share.change".equals(i.getAction())),
                8000, "the share's outcome was not broadcast");
    }

    @Test
    public void pictureTalkResentWhileAnotherIsUploadingIsPostedAsItself() throws Exception {
        // two failed 图说 rows resent one right after the other: the second intent comes while the first uploads
        postedApart("service.LearningTewService", com.selmelia.jalvilio.android.enums.ShareTypeEnum.TEW.getValue());
    }

    @Test
    public void pictureShareResentWhileAnotherIsUploadingIsPostedAsItself() throws Exception {
        // The same check as the picture-talk test, run for the plain share type on the share
        // service.
        postedApart("service.LearningShareService", com.selmelia.jalvilio.android.enums.ShareTypeEnum.SHARE.getValue());
    }

    /** Hands the service a second share with a picture (and, for a 图说, a voice) while it uploads the first */
    private void postedApart(String service, int shareType) throws Exception {
        // runService starts the service with the first share. onStartCommand is then called
        // directly with the second share and start id 2, while the first is still being handled.
        Service running = runService(pictured(service, shareType, "lsPic1", "其一：春天的公园"));
        running.onStartCommand(pictured(service, shareType, "lsPic2", "其二：秋天的树叶"), 0, 2);
        until(() -> server.store().first("learningShares", "words", "其一：春天的公园") != null, 8000,
                "the first share was not posted");
        until(() -> server.store().first("learningShares", "words", "其二：秋天的树叶") != null, 8000,
                "the second share was not posted");
        // The first share's stored row must keep its own id lsPic1, not the id of the share handed
        // in after it.
        assertEquals("lsPic1", server.store().first("learningShares", "words", "其一：春天的公园").getString("id"));
    }

    /** What a failed row's resend hands the share's service */
    private Intent pictured(String service, int shareType, String id, String words) throws Exception {
        // The resent share carries a picture file under DCIM/Camera named after its id. For the
        // TEW type it also carries a voice file under Recordings.
        com.selmelia.jalvilio.android.entity.learning.LearningCircle share = new com.selmelia.jalvilio.android.entity.learning.LearningCircle();
        share.setId(id);
        share.setUserId("a0000000000000000000000000001001");
        share.setWords(words);
        // picture writes an image at this path, and its result is stored as the share's pictures.
        share.setPics(picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + id + ".jpg")));
        if (shareType == com.selmelia.jalvilio.android.enums.ShareTypeEnum.TEW.getValue()) {
            File voice = new File(Environment.getExternalStorageDirectory(), "Recordings/" + id + ".amr");
            // The parent directory is created first, because Files.write does not create missing
            // directories.
            voice.getParentFile().mkdirs();
            // The voice file holds only a short header line, written as ISO-8859-1 bytes.
            java.nio.file.Files.write(voice.toPath(), "#!AMR\n".getBytes("ISO-8859-1"));
            share.setSounds(voice.getPath());
        }
        share.setShareType(shareType);
        return new Intent(app, Class.forName(APP + service)).putExtra("learningCircle", share)
                .putExtra("loginedUser", com.selmelia.jalvilio.android.helper.ApplicationConfigHelper.getLastLoginedUserInfo());
    }

    @Test
    public void shareStuckSendingIsDeletedAfterItTimesOut() throws Exception {
        // a share saved by the write screen eleven minutes ago whose upload never finished
        com.selmelia.jalvilio.android.entity.learning.LearningCircle stuck = new com.selmelia.jalvilio.android.entity.learning.LearningCircle();
        // Unused fields are set to empty strings, and the comment and praise data to empty JSON
        // arrays, rather than left null.
        stuck.setId("lsStuck");
        stuck.setUserId("a0000000000000000000000000001001");
        stuck.setOwnerUserId("a0000000000000000000000000001001");
        stuck.setWords("没有发出去的分享");
        stuck.setPics("");
        stuck.setSounds("");
        stuck.setDocId("");
        stuck.setDocName("");
        stuck.setDocSize("");
        stuck.setDocPath("");
        stuck.setCommentData("[]");
        stuck.setPraiseData("[]");
        // Marked as local data with status ING, this is a share still sending from this phone.
        stuck.setLocalData(true);
        stuck.setShareType(com.selmelia.jalvilio.android.enums.ShareTypeEnum.SHARE.getValue());
        stuck.setStatus(com.selmelia.jalvilio.android.enums.ShareStatusEnum.ING.getValue());
        // The creation time is set 11 * 60 * 1000 = 660000 ms before now, which the list must
        // treat as a timed-out send it offers to delete.
        stuck.setCreationTime(System.currentTimeMillis() - 11 * 60 * 1000);
        com.selmelia.jalvilio.android.db.DBManager.getLearningCircleDao().addLearningCircle(stuck);

        Activity circle = launch("activity.learning.LearningCircleActivity", new Intent());
        ListView list = (ListView) view(rootOf(circle), "learningCircleListView");
        until(() -> hasText(list, "发送超时，点击删除"), 5000, "the stuck share is not offered for deletion");
        // Tapping the row's delete view and confirming must remove the share from the local table
        // for the signed-in owner.
        assertTrue(clickInList(list, "没有发出去的分享", "deleteText"));
        confirm("确定");
        until(() -> com.selmelia.jalvilio.android.db.DBManager.getLearningCircleDao()
                .findLearningCircleById("lsStuck", "a0000000000000000000000000001001") == null, 5000,
                "the stuck share is still stored");
        // a list load that came while the dialog was open rebuilds the rows, so the screen opened again shows
        // what is left
        Activity again = launch("activity.learning.LearningCircleActivity", new Intent());
        ListView listAgain = (ListView) view(rootOf(again), "learningCircleListView");
        // 窗边的小豆豆 is a seeded share that must still be listed after the reload, while the deleted
        // share must not appear.
        until(() -> hasText(listAgain, "窗边的小豆豆"), 5000, "the circle's shares are not listed");
        assertFalse("the stuck share is still listed", hasText(listAgain, "没有发出去的分享"));
    }

    @Test
    public void parentsCommentBringsTheAuthorsLearningMessages() throws Exception {
        // A share by the signed-in account is added on the server, so a member can comment on it.
        server.store().insert("learningShares", new JSONObject().fluentPut("id", "ls8")
                .fluentPut("userId", "a0000000000000000000000000001001").fluentPut("words", "今天读完了《小王子》")
                .fluentPut("creationTime", System.currentTimeMillis()));
        launch("activity.learning.LearningCircleActivity", new Intent());
        // The comment is sent only after the app's IM client is online, so the server's notice of
        // it can reach the app.
        until(() -> im.isOnline("a0000000000000000000000000001001"), 10000, "the app's IM client did not log in");
        String ticket = server.store().openTicket("a0000000000000000000000000001004");
        // The member comments with their own ticket straight on the server. The stream is opened
        // and closed only to send the request.
        new URL(server.baseUrl() + "/usershare/comment.htm?ticket=" + ticket + "&topId=ls8&words="
                + URLEncoder.encode("谢谢张老师推荐", "UTF-8")).openStream().close();
        // The unread count is cached under unread_num followed by the user id. The cached object's
        // text must show a count of 1.
        until(() -> String.valueOf(CacheUtils.getObjectFromCache("unread_num" + "a0000000000000000000000000001001"))
                .contains("newMessageCount=1"), 5000, "the IM client was not told of the comment");

        // the teacher comes back to 学习圈
        Activity circle = launch("activity.learning.LearningCircleActivity", new Intent());
        until(() -> hasText(rootOf(circle), "1条新消息"), 5000, "the feed shows no banner of new messages");
        // Tapping the banner's newMessageTip view opens the learning message list, which must show
        // the comment.
        Activity messages = openFromRow(circle, "1条新消息", "newMessageTip", "activity.learning.LearningMessageActivity");
        until(() -> hasText(rootOf(messages), "谢谢张老师推荐"), 5000, "the parent's comment is not listed");
    }

    @Test
    public void countOfAnOlderPushHandledLastDoesNotLowerTheBanner() throws Exception {
        String teacher = "a0000000000000000000000000001001";
        launch("activity.learning.LearningCircleActivity", new Intent());
        until(() -> im.isOnline(teacher), 10000, "the app's IM client did not log in");
        // what the server tells the author after the second of two comments, then after the first (come in late)
        server.store().changed("learningMessages", new JSONObject().fluentPut("userId", teacher).fluentPut("newMessageCount", 2));
        until(() -> {
            try { // the push thread may change the cached map while it is read
                return String.valueOf(CacheUtils.getObjectFromCache("unread_num" + teacher)).contains("newMessageCount=2");
            } catch (ConcurrentModificationException e) {
                return false;
            }
        }, 5000, "the IM client was not told of the comments");
        // The late count of 1 is then announced. The banner opened afterwards must still read 2,
        // so a smaller count handled later must not replace the larger one.
        server.store().changed("learningMessages", new JSONObject().fluentPut("userId", teacher).fluentPut("newMessageCount", 1));
        // A fixed pause is used because there is no change to poll for when the count is meant to
        // stay the same.
        Thread.sleep(1000);

        Activity circle = launch("activity.learning.LearningCircleActivity", new Intent());
        until(() -> hasText(rootOf(circle), "2条新消息"), 5000, "the banner does not count both comments");
    }

    @Test
    public void articleIsSharedIntoACircleWithWords() throws Exception {
        Activity circles = launch("activity.mycircle.MyCircleListActivity", new Intent());
        // The circle list is opened first, so the circles are listed before the chooser opens.
        until(() -> hasText(rootOf(circles), "数学兴趣圈"), 5000, "the circles are not listed");
        // The chooser gets the article's public id, title and page address, as a sharing screen
        // passes them.
        Activity choose = launch("activity.mycircle.ShareToChoseCircleActivity", new Intent()
                .putExtra("publicId", "f0000000000000000000000000000001").putExtra("shareTitle", "春季运动会圆满结束")
                .putExtra("targetUrl", server.baseUrl() + "/files/seed/public/pm2.html"));
        // Row 0 is taken to be the seeded circle. Clicking it must show a dialog with a
        // saySomething field.
        shadowOf((ListView) view(rootOf(choose), "circleListView")).performItemClick(0);
        // Waits up to 2 s for a shown dialog holding a saySomething view. null means none
        // appeared.
        Dialog dialog = shownDialog(null, "saySomething", 2000);
        assertNotNull("no dialog with words to share", dialog);
        ((TextView) view(dialog.getWindow().getDecorView(), "saySomething")).setText("运动会的报道，请大家看看");
        view(dialog.getWindow().getDecorView(), "veriftBtn").performClick();
        // Confirming hands the post to the topic service, which is run here as in the write-screen
        // test.
        runService(nextService("service.mycircle.TopicService", 5000));
        until(() -> server.store().first("posts", "content", "运动会的报道，请大家看看") != null, 8000, "not shared");
        assertEquals("ci1", server.store().first("posts", "content", "运动会的报道，请大家看看").getString("circleId"));
        // a member's feed, read from the server, shows the shared article
        signInAs("wangjiazhang", "parent123");
        // The member's feed is read from the server, so the article's title must be carried in the
        // stored post.
        Activity feed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        until(() -> hasText(rootOf(feed), "春季运动会圆满结束"), 5000, "the member's feed lost the shared article");
    }

    @Test
    public void graduatedClassOpensItsCircle() throws Exception {
        Activity book = launch("activity.ClassGraduatedBookActivity", new Intent());
        until(() -> hasText(rootOf(book), "六年级(1)班"), 5000, "the graduated class is not listed");
        // Tapping the graduated class's itemLayout opens its class circle, which must show the
        // class's seeded post.
        Activity circle = openFromRow(book, "六年级(1)班", "itemLayout", "activity.clazzcircle.ClassCircleActivity");
        until(() -> hasText(rootOf(circle), "毕业典礼合影留念"), 5000, "the class's circle is not shown");
    }

    @Test
    public void authorsTopicsSurviveAnotherAccountsRefresh() throws Exception {
        Activity feed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        until(() -> hasText(rootOf(feed), "鸡兔同笼"), 5000, "the topic is not shown");
        // A member signs in and loads the same circle's feed in between. The author's feed must
        // still list the topic when the author comes back.
        signInAs("wangjiazhang", "parent123");
        Activity parentFeed = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        until(() -> hasText(rootOf(parentFeed), "鸡兔同笼"), 5000, "the member's feed shows no topic");
        signInAs("zhanglaoshi", "teach123");
        // back within 5 minutes: the feed comes from the phone's copy
        Activity again = launch("activity.mycircle.MyCircleActivity", new Intent().putExtra("circleId", "ci1"));
        until(() -> hasText(rootOf(again), "鸡兔同笼"), 5000, "the author's feed lost the topic");
    }

    @Test
    public void shareWithAPictureIsReadFromTheCloudStore() throws Exception {
        ActivityController<? extends Activity> writing = Robolectric.buildActivity(
                Class.forName(APP + "activity.learning.LearningWriteShareActivity").asSubclass(Activity.class)).setup();
        Activity write = writing.get();
        typeInto(write, "shareContentText", "看图：我们班的手抄报");
        // pickFromAlbum puts the camera picture into the album grid as if it had been chosen in
        // the picker.
        pickFromAlbum(write, (GridView) view(rootOf(write), "albumDisplayView"),
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_20240302_163010.jpg"));
        // sent, the screen closes (as the system closes it, before its emptied picture list is laid out again)
        view(rootOf(write), "rightBtn2").performClick();
        // Polls for up to 400 * 20 ms = 8 s for the screen to start finishing after the tap.
        for (int i = 0; i < 400 && !write.isFinishing(); i++) {
            Thread.sleep(20);
        }
        // The screen is destroyed before the queued share-service intent is run.
        writing.pause().stop().destroy();
        runService(nextService("service.LearningShareService", 8000));
        until(() -> server.store().first("learningShares", "words", "看图：我们班的手抄报") != null, 8000, "not shared");
        // what the feed loads the picture from
        String pics = server.store().first("learningShares", "words", "看图：我们班的手抄报").getString("pics");
        // The stored picture address must serve a JPEG. The assertion message shows the address if
        // it does not.
        assertEquals(pics, "image/jpeg", new URL(pics).openConnection().getContentType());
    }

    @Test
    public void coverIsTakenWithTheCamera() throws Exception {
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(APP + "activity.learning.LearningCircleActivity").asSubclass(Activity.class)).setup();
        // MediaScanner is registered again, as in the topic test, for the camera's output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        view(rootOf(page.get()), "learningCoverImageView").performClick();
        confirm("拍照");
        Activity camera = follow(nextStarted("activity.learning.MyCameraActivity", 5000));
        // The app's camera screen starts the system camera. The requested file is written through
        // picture, and RESULT_OK is delivered back.
        Intent take = shadowOf(camera).getNextStartedActivity();
        picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, null);
        // back on the circle's page, the picture the app kept (<id>.tmp) is sent as the cover
        page.pause().resume();
        JSONObject me = server.store().userById("a0000000000000000000000000001001");
        // The cover address is polled on the signed-in account's server row, and then it must
        // serve a JPEG.
        until(() -> me.getString("coverPicPath") != null, 5000, "the cover was not stored");
        assertEquals("image/jpeg", new URL(me.getString("coverPicPath")).openConnection().getContentType());
    }

    @Test
    public void shareIsReported() throws Exception {
        JSONObject share = new JSONObject();
        // A share by another member is added on the server so it can be reported.
        share.put("id", "ls9");
        share.put("userId", "a0000000000000000000000000001004");
        share.put("words", "广告");
        share.put("creationTime", System.currentTimeMillis());
        server.store().insert("learningShares", share);
        // The report source is the first constant of the enum loaded by name. It is passed as
        // Serializable, which every Java enum is.
        Class<?> source = Class.forName(APP + "enums.ReportSourceEnum");
        Activity report = launch("activity.learning.ReportReasonActivity", new Intent()
                .putExtra("report_share_id", "ls9")
                .putExtra("report_source_type", (java.io.Serializable) source.getEnumConstants()[0]));
        ((RadioButton) view(report.getWindow().getDecorView(), "reportReason1")).setChecked(true);
        // With the first reason checked, sending must store a report for ls9 made by the signed-in
        // account.
        tapView(report, "rightBtn2");
        until(() -> server.store().first("reports", "id", "ls9") != null, 5000, "the report was not stored");
        assertFalse(server.store().where("reports", "userId", "a0000000000000000000000000001001").isEmpty());
    }

    // ---- helpers ----

    /** The device's media provider as far as a camera request reaches it: the scan hands the file back as it is */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Every call is answered with a bundle whose stream extra is a file Uri built from
            // arg, so a path handed in comes back as the same file. The method name and extras are
            // ignored.
            android.os.Bundle scanned = new android.os.Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            // The other provider operations answer nothing, returning null or 0.
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    /** A request of 王家长's app (a member of ci1) to the school server */
    private void asMember(String pathAndQuery) throws Exception {
        // A fresh ticket for the member account is opened on each request and appended with
        // &ticket=, so pathAndQuery must already carry a query string.
        String ticket = server.store().openTicket("a0000000000000000000000000001004");
        java.net.URLConnection c = new java.net.URL(server.baseUrl() + pathAndQuery + "&ticket=" + ticket).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // The reply must be JSON with success equal to 1. The reply text is the failure
            // message otherwise.
            assertEquals(reply, 1, com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("success"));
        }
    }

    private JSONArray ids(String table, String id, String key) {
        // The row is read again on every call, so polling checks see the store's latest value.
        JSONObject row = server.store().first(table, "id", id);
        JSONArray a = row == null ? null : row.getJSONArray(key);
        // A missing row or key gives an empty array, so a polling check gets false instead of a
        // NullPointerException.
        return a == null ? new JSONArray() : a;
    }

    /** Taps the view of the id in the row that shows the text and starts the screen it opens */
    private Activity openFromRow(Activity from, String text, String idName, String screen) throws Exception {
        // Fails if no row shows the text. Otherwise it waits up to 5 s for the screen the tap
        // starts and starts it with that intent.
        assertTrue("no row shows " + text, clickInList(rootOf(from), text, idName));
        return follow(nextStarted(screen, 5000));
    }

    /** Taps the button with this text in the dialog on top */
    private void confirm(String text) throws Exception {
        // Waits up to 2 s for any dialog. The latest one is taken as the dialog to answer.
        until(() -> ShadowDialog.getLatestDialog() != null, 2000, "no dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a view showing in the dialog with this exact text is tapped, and null fails the
        // assertion.
        View button = viewShowing(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", button);
        button.performClick();
        // The short idle lets the click's work run before the caller goes on.
        idle(100);
    }
}
