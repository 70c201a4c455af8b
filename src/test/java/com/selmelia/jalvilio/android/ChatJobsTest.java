/*
 * Drives the teacher's signed-in app through its chat, group, friend and public-account screens,
 * while separate socket clients act as the other users on the same IM server. setUp grants
 * permissions, starts the school server and then the IM server (keeping its port), and signs in;
 * the tabs screen it reaches is kept for tests that read the messages or contacts tab. Each test
 * makes its other users with peer(), which logs a client in and records it in peers so tearDown
 * can destroy it. Messages pushed to a peer wait in its queue until next() takes the first of a
 * wanted type. Results are checked against the app's local database rows, its views, its
 * notifications and toasts, and the server store, whose monitor some tests hold to show that a tap
 * or launch returns without waiting on the server.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.model.weixin.MsgDetailModel;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Chat and friend jobs over the IM socket, run as the teacher 张老师 runs them: signed in through the login screen
 * against the stand-in school server, with the stand-in IM server on a free port that the regions' IM address
 * setting (website_config.weixin_server_url) names. The screens' IM service logs in as the app joins it; the other
 * side is a plain wpcf client logged in as that user with the token the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobsTestBase {

    /**
     * TEACHER is the signed-in user, and every local-database lookup in the helpers uses it as the
     * owner id; LI takes part in most tests, PARENT and STUDENT in some, and GROUP is the group id
     * that groupChat and groupSetting open.
     */
    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String LI = "a0000000000000000000000000001002";
    private static final String PARENT = "a0000000000000000000000000001004";
    private static final String STUDENT = "a0000000000000000000000000001005";
    private static final String GROUP = "b0000000000000000000000000000001";

    private int imPort;
    /**
     * Screen reached once sign-in completes; the messages-tab list (frame_tab_list) and the
     * contacts fragment are both read from it.
     */
    private Activity tabs;
    /**
     * Every client made by peer() is added here before it connects, so tearDown destroys each one,
     * including one whose login failed.
     */
    private final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void setUp() throws Exception {
        // Granted before any screen starts, so every screen launched later in a test finds both
        // permissions already held.
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The school server starts before sign-in because signing in goes through the login screen
        // against it.
        startSchoolServer();
        // The IM server starts before sign-in and its port is kept for the peers.
        imPort = startImServer();
        // follow() starts the screen that sign-in leads to; tests that watch the messages tab rely
        // on this screen being up.
        tabs = follow(signInAs("zhanglaoshi", "teach123"));
    }

    @After
    public void tearDown() {
        // Destroys every client made in the test, so no session outlives it into the next test.
        for (Peer p : peers) {
            p.client.destroy();
        }
    }

    @Test
    public void textReachesTheParentAndTheReplyShowsInTheConversation() throws Exception {
        // The peer connects before the chat opens, so its queue is already collecting when the app
        // sends.
        Peer parent = peer(PARENT);
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", PARENT));
        // say() is only called once the IM server reports TEACHER online, so the tap is not made
        // before the app's client has logged in.
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "明天上午九点开家长会");
        // next() skips any pushed message of another type and fails with an AssertionError if no
        // ToClientMsgMessage comes within 5 s.
        ToClientMsgMessage got = parent.next(ToClientMsgMessage.class, 5000);
        assertEquals(TEACHER, got.getFromUserId());
        assertEquals("明天上午九点开家长会", new String(got.getContent(), StandardCharsets.UTF_8));
        // sentState returns -1 until the outgoing row exists, so this poll waits both for the row
        // to be written and for its state to reach UNRECEIVE.
        until(() -> sentState(ToType.USER, PARENT, "明天上午九点开家长会") == ChatSendEnum.UNRECEIVE.getValue(), 5000,
                "the sent row is not marked sent");

        // A USER message passes TEACHER as the target user, so the server routes it to the app's
        // session.
        parent.say(ToType.USER, TEACHER, "收到，准时到");
        until(() -> hasText(chat.getWindow().getDecorView(), "收到，准时到"), 5000, "the reply is not shown");
        // The remark must be in the chat_title view itself; matching it anywhere in the window
        // would also accept a bubble's text.
        assertTrue("the title is not 张老师's remark for the parent",
                hasText(view(chat.getWindow().getDecorView(), "chat_title"), "小明爸爸"));
    }

    @Test
    public void chatBarLeavesTheTextFieldTheFreeWidth() throws Exception {
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", LI));
        // typeInto fills the content field so the chat bar lays out as it does with text entered.
        typeInto(chat, "content", "是的，调到下午两点，在302教室。");
        // Lets a layout pass run after typing, so the widths read next are measured values rather
        // than zero.
        idle(100);
        int field = view(rootOf(chat), "content").getWidth();
        // Each of the three keys must be strictly narrower than the text field; an equal width
        // fails the assertion.
        for (String key : new String[] {"toVoiceBtn", "emoticonBtn", "sendBtn"}) {
            assertTrue(key + " is not narrower than the text field", view(rootOf(chat), key).getWidth() < field);
        }
        // The emoji key must carry the word 表情 as text, not only an icon.
        assertTrue("the emoji key has no word", hasText(view(rootOf(chat), "emoticonBtn"), "表情"));
    }

    @Test
    public void albumPictureGoesThroughTheChatBarToTheFriend() throws Exception {
        Peer li = peer(LI);
        // Registers DeviceMediaStore under the MediaStore authority and adds one blue picture
        // under DCIM/Camera, so the album has a picture to pick.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY).picture(
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_20240301_081502.jpg", Color.BLUE);
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", LI));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        // "+", then 照片 of its tools: the album, where the picture is picked and 完成 tapped
        tapView(chat, "addBtn");
        // Position 1 of the tool grid is the photo tool that opens the album; the item view is
        // built with getView and passed to performItemClick as the clicked view.
        GridView tools = (GridView) view(rootOf(chat), "weixinToolGridView");
        tools.performItemClick(tools.getAdapter().getView(1, null, tools), 1, 1);
        // The album is started for a result, so its intent is taken from the chat's shadow and
        // then started by follow().
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity album = follow(pick);
        // Selects the item and taps the done button, which sets the album's result code and result
        // intent.
        tapView(album, "album_item_select");
        tapView(album, "rightBtn");
        // Hands the album's result back to the chat by hand; the test starts each activity itself,
        // so the result is delivered to the chat here.
        shadowOf(chat).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Waits up to 8 s for an IMAGE row in the UNRECEIVE state, which covers both the upload
        // and the send.
        until(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetails(TEACHER, ToType.USER.getValue(), LI).stream()
                .anyMatch(d -> d.getMsgType() == MsgType.IMAGE.getValue() && d.getIsSent() == ChatSendEnum.UNRECEIVE.getValue()),
                8000, "the picture was not uploaded and sent");

        // LI must be pushed the picture message, with IMAGE as its type.
        ToClientMsgMessage got = li.next(ToClientMsgMessage.class, 8000);
        assertEquals(MsgType.IMAGE.getValue(), got.getMsgType());
        // The content is the stored path, which ends with the picked file's name.
        assertTrue(new String(got.getContent(), StandardCharsets.UTF_8).endsWith("/IMG_20240301_081502.jpg"));
        // where the friend's chat loads it from: the cloud store at upyun_url, on this test's school server
        String address = JSON.parseObject(got.getExt()).getString("contentExt");
        URL store = new URL(app.getString(R.string.upyun_url));
        address = address.replace(store.getProtocol() + "://" + store.getAuthority(), server.baseUrl());
        // The address is also the failure message, so a wrong address shows in the report.
        assertEquals(address, "image/jpeg", new URL(address).openConnection().getContentType());
    }

    @Test
    public void receivedMessageIsListedInTheMessagesTabAndOpensTheConversation() throws Exception {
        // 李家长 is no friend of 张老师: the conversation still goes by her name
        String liParent = "a0000000000000000000000000001003";
        // The peer logs in as an id with no named constant, because this sender must not be one of
        // the teacher's friends.
        Peer parent = peer(liParent);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        parent.say(ToType.USER, TEACHER, "张老师，小华今天请假");
        // The conversation row must appear in the tabs screen's window before the name check is
        // made.
        until(() -> hasText(tabs.getWindow().getDecorView(), "张老师，小华今天请假"), 5000, "the conversation is not listed");
        assertTrue("the row does not show the sender's name", hasText(tabs.getWindow().getDecorView(), "李家长"));

        // openRow taps the tabs row showing the text and returns the intent it started; its toId
        // extra must be the sender's id.
        Intent open = openRow("张老师，小华今天请假");
        assertEquals(liParent, open.getStringExtra("toId"));
        Activity chat = follow(open);
        // The opened chat must load the stored message, not only show newly arriving ones.
        until(() -> hasText(chat.getWindow().getDecorView(), "张老师，小华今天请假"), 5000, "the message is not shown");
        assertTrue("the title is not the sender's name", hasText(view(chat.getWindow().getDecorView(), "chat_title"), "李家长"));
    }

    @Test
    public void newMessageIsAlertedAsTheNewMessageSettingsSay() throws Exception {
        Peer li = peer(LI);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // The shadow counts and returns every notification posted through the app's
        // NotificationManager.
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        li.say(ToType.USER, TEACHER, "张老师，明天的教研改到下午");
        // Exactly one notification is expected; size() == 1 is the condition, so two alerts would
        // make this wait time out.
        until(() -> notifications.size() == 1, 5000, "the message is not alerted");
        Notification alert = notifications.getAllNotifications().get(0);
        assertEquals("李老师", String.valueOf(alert.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("张老师，明天的教研改到下午", String.valueOf(alert.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // DEFAULT_SOUND is a bit in defaults, so it is tested with a mask rather than equality.
        assertTrue("the alert has no sound", (alert.defaults & Notification.DEFAULT_SOUND) != 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator's shadow records the duration of the last vibration, which must reach 400
        // ms within 2 s.
        until(() -> shadowOf(vibrator).getMilliseconds() == 400, 2000, "the alert does not vibrate");

        // 新消息通知: 接收新消息 off
        tapView(launch("activity.NewMessageNoticeActivity", new Intent()), "alertsetting_checkbox");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        li.say(ToType.USER, TEACHER, "下午三点，三楼会议室");
        // Waiting for the second message to be listed means it has been handled before the alert
        // count is read.
        until(() -> hasText(rootOf(tabs), "下午三点，三楼会议室"), 5000, "the second message is not listed");
        assertEquals("a message is alerted with 接收新消息 off", 0, notifications.size());
    }

    @Test
    public void mutedGroupIsNotAlertedWhileAFriendIs() throws Exception {
        Peer li = peer(LI);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        li.say(ToType.GROUP, GROUP, "各位老师，下周一交教学计划");
        until(() -> hasText(rootOf(tabs), "各位老师，下周一交教学计划"), 8000, "the group's message is not listed");
        // 聊天信息: 消息通知 off
        tapView(groupSetting(), "nvSwitchBtn_msg");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any alert posted for the first group message, so only alerts raised after the
        // mute are counted.
        manager.cancelAll();
        li.say(ToType.GROUP, GROUP, "教学计划模板在群文件里");
        until(() -> hasText(rootOf(tabs), "教学计划模板在群文件里"), 5000, "the group's second message is not listed");
        // The friend's message comes after the group's second message, so its alert shows that
        // alerting still works at that point.
        li.say(ToType.USER, TEACHER, "张老师，下午的课我来代");
        until(() -> shadowOf(manager).size() > 0, 5000, "the friend's message is not alerted");
        // After the friend's alert appears, 200 ms of idle time lets a late alert for the group
        // post before the count is checked.
        idle(200);
        // Exactly one alert must exist, and the next line checks that it is the friend's.
        assertEquals("the muted group's message is alerted", 1, shadowOf(manager).size());
        assertEquals("李老师", String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void chatRowCountsTheUnreadMessagesUntilTheChatIsOpened() throws Exception {
        Peer li = peer(LI);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        li.say(ToType.USER, TEACHER, "张老师，明天的教研改到下午");
        // badge() returns the visible count, "" when the badge is hidden, and null when no row
        // shows the text; the row is found by its latest text, so each check uses the newest
        // message.
        until(() -> "1".equals(badge("明天的教研改到下午")), 5000, "the row does not count the message");
        li.say(ToType.USER, TEACHER, "地点在三楼会议室");
        until(() -> "2".equals(badge("地点在三楼会议室")), 5000, "the row does not count the second message");

        // Opening the chat from the row is what must clear the unread count.
        follow(openRow("地点在三楼会议室"));
        // "" means the row still exists but its badge is hidden; null would mean the row is gone
        // and the poll would keep waiting.
        until(() -> "".equals(badge("地点在三楼会议室")), 5000, "the row still counts the messages read");
    }

    @Test
    public void messageComingWhileTheChatIsInTheBackgroundIsReadOnlyWhenItIsBack() throws Exception {
        Peer li = peer(LI);
        // A controller is built instead of launch() so the test can pause and resume the same
        // chat; setup() takes it through create, start and resume.
        org.robolectric.android.controller.ActivityController<com.selmelia.jalvilio.android.activity.chat.ChatActivity> chat =
                Robolectric.buildActivity(com.selmelia.jalvilio.android.activity.chat.ChatActivity.class,
                        new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", LI)).setup();
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // Pausing puts the chat in the background while it is still the open conversation with LI.
        chat.pause();
        li.say(ToType.USER, TEACHER, "下午三点到会议室");
        // readState stays null until LI's message is stored, so this waits for the incoming row to
        // exist.
        until(() -> readState("下午三点到会议室") != null, 5000, "the message was not stored");
        // Twenty rounds of idle(50) plus a 20 ms real sleep give both main-looper tasks and
        // background threads time to mark the message read, if they do, before the check.
        for (int i = 0; i < 20; i++) {
            idle(50);
            Thread.sleep(20);
        }
        // While paused, the row must stay UNREAD.
        assertEquals("the message was read in the background", VoiceMsgType.UNREAD, readState("下午三点到会议室"));
        chat.resume();
        // Resuming the chat must mark the row READED within 5 s.
        until(() -> readState("下午三点到会议室") == VoiceMsgType.READED, 5000, "the message was not read on return");
    }

    @Test
    public void groupMessageReachesTheOtherMemberAndTheirsShowsUp() throws Exception {
        Peer li = peer(LI);
        // group.name is passed along with the group id and type when the chat is opened.
        Activity chat = launch("activity.chat.ChatActivity", new Intent().putExtra("toType", ToType.GROUP.getValue())
                .putExtra("toId", GROUP).putExtra("group.name", "三年级老师群"));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "周三教研活动改到下午");
        ToClientMsgMessage got = li.next(ToClientMsgMessage.class, 5000);
        // A group message carries the group's id in groupId, so this checks it was routed as a
        // group message.
        assertEquals(GROUP, got.getGroupId());
        assertEquals("周三教研活动改到下午", new String(got.getContent(), StandardCharsets.UTF_8));
        // The outgoing group row must also reach the UNRECEIVE state.
        until(() -> sentState(ToType.GROUP, GROUP, "周三教研活动改到下午") == ChatSendEnum.UNRECEIVE.getValue(), 5000,
                "the sent row is not marked sent");

        li.say(ToType.GROUP, GROUP, "好的");
        // 8 s is allowed for the member's group message to show in the open chat.
        until(() -> hasText(chat.getWindow().getDecorView(), "好的"), 8000, "the member's message is not shown");
    }

    @Test
    public void atTypedInTheGroupPutsThePickedMemberInTheText() throws Exception {
        Peer li = peer(LI);
        // groupChat opens the chat only after LI's message has made the group known to the app, so
        // the member picker has members to list.
        Activity chat = groupChat(li, "张老师，期中试卷的照片请发群里");
        // The text ends in "@", and the typed "@" starts the member picker for a result.
        typeInto(chat, "content", "请查收期中试卷 @");
        // 选择提醒的人: 李老师, then 确定
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity members = follow(pick);
        // clickInList clicks the selectCheckBox in the row showing the name and reports whether
        // such a row was found.
        assertTrue("李老师 is not listed", clickInList(rootOf(members), "李老师", "selectCheckBox"));
        tapView(members, "addGroupBtn");
        // Returns the picker's result to the chat by hand, which puts the picked name after the
        // "@".
        shadowOf(chat).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        tapView(chat, "sendBtn");
        // The sent text is the typed text followed by the picked member's name.
        assertEquals("请查收期中试卷 @李老师",
                new String(li.next(ToClientMsgMessage.class, 5000).getContent(), StandardCharsets.UTF_8));
    }

    @Test
    public void longPressedTextIsForwardedToTheGroupPicked() throws Exception {
        Peer li = peer(LI);
        // The forward picker returned here covers the paused one-to-one chat.
        Activity forward = forwardOfTextFrom(li, "周三教研活动在三楼会议室");
        // the group among the recent chats and 确认
        ((View) viewShowing(rootOf(forward), "三年级老师群").getParent()).performClick();
        // Confirms the send in the dialog that picking a target opens.
        tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        ToClientMsgMessage got = li.next(ToClientMsgMessage.class, 5000);
        assertEquals(GROUP, got.getGroupId());
        // The forwarded text is delivered to the group as it was first said.
        assertEquals("周三教研活动在三楼会议室", new String(got.getContent(), StandardCharsets.UTF_8));
        // the forward ends with its toast, before the next test's start
        until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000, "the forward did not end with 发送成功");
    }

    @Test
    public void forwardOfAMessageClearedMeanwhileSendsNothing() throws Exception {
        Peer li = peer(LI);
        // The message to be forwarded is put on screen first, and the forward picker is opened
        // before the history is cleared.
        Activity forward = forwardOfTextFrom(li, "周五下午开运动会");
        // the chat's history is cleared (as 清空聊天记录 does) before the group is picked
        MsgDetailModel.instance(app).removeMsgsByToIdAndUserId(TEACHER, ToType.USER.getValue(), LI);
        ((View) viewShowing(rootOf(forward), "三年级老师群").getParent()).performClick();
        tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // Two seconds of idle time give the forward time to send, if it does, before the received
        // messages are checked.
        idle(2000);
        // Iterating the queue reads every message received so far without taking any out of it.
        for (AbstractMessage m : li.received) {
            assertFalse("a cleared message was forwarded", m instanceof ToClientMsgMessage
                    && "周五下午开运动会".equals(new String(((ToClientMsgMessage) m).getContent(), StandardCharsets.UTF_8)));
        }
    }

    /**
     * Opens the one-to-one chat with li (after li's group chat), has li say the text there, and takes the bubble's
     * long press and 转发; returns the forward picker, which covers the chat (paused, no longer the one on screen)
     */
    private Activity forwardOfTextFrom(Peer li, String text) throws Exception {
        // groupChat runs first so the group is among the recent chats that the forward picker
        // lists.
        groupChat(li, "各位老师好");
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", LI));
        li.say(ToType.USER, TEACHER, text);
        until(() -> hasText(rootOf(chat), text), 8000, "the message is not shown");
        android.widget.ListView rows = (android.widget.ListView) view(rootOf(chat), "chat_list");
        // The long-click listener is called directly on row 0, which the test takes to be the
        // message just shown.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // 转发 is an item of the dialog that the long press opens.
        tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发");
        // nextStarted waits up to 2 s for the ForwordActivity intent, which follow() then starts.
        Activity forward = follow(nextStarted("activity.chat.ForwordActivity", 2000));
        // The chat is paused by hand, because starting the picker in the test leaves it resumed.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat);
        return forward;
    }

    @Test
    public void groupIsRenamedForItsMembers() throws Exception {
        Peer li = peer(LI);
        // The group's id and current name are passed through param_toid and param_toname.
        Activity rename = launch("activity.chat.NameChangeActivity",
                new Intent().putExtra("param_toid", GROUP).putExtra("param_toname", "三年级老师群"));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        typeInto(rename, "contentEditText", "三年级教研群");
        // rightBtn2 submits the new name.
        tapView(rename, "rightBtn2");
        // The other member is told of the rename over the IM socket.
        ToClientGroupNameModifiedMessage renamed = li.next(ToClientGroupNameModifiedMessage.class, 5000);
        assertEquals(GROUP, renamed.getGroupId());
        assertEquals("三年级教研群", renamed.getGroupName());
        // The server store's groups row must hold the new name as well.
        assertEquals("三年级教研群", server.store().first("groups", "id", GROUP).getString("name"));
        // the reply is waited for off the UI thread, and the screen closes when it comes
        until(rename::isFinishing, 5000, "the screen did not close");
    }

    @Test
    public void groupNicknameSentWhileTheServerIsBusyLeavesTheScreenFree() throws Exception {
        // Opened for GROUP, whose id goes in the groupId extra.
        Activity nickname = launch("activity.chat.GroupUserNameModifyActivity", new Intent().putExtra("groupId", GROUP));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        typeInto(nickname, "contentEditText", "数学张老师");
        long held;
        // the IM server answers once its store is free
        synchronized (server.store()) {
            long start = System.currentTimeMillis();
            // Taken with the server blocked, this tap must hand back the screen rather than
            // waiting for the server's reply.
            tapView(nickname, "rightBtn2");
            held = System.currentTimeMillis() - start;
        }
        // Anything under 3000 ms passes; a tap that waited for the server would hold the monitor
        // until the poll times out and fail here.
        assertTrue("完成 held the screen " + held + " ms", held < 3000);
        // Once the monitor is released the server answers, and the screen must then finish.
        until(nickname::isFinishing, 5000, "the nickname was not saved");
    }

    @Test
    public void newOwnerPickerOpensWhileTheServerIsBusy() throws Exception {
        groupChat(peer(LI), "各位老师好");
        Activity picker;
        long held;
        // the school server answers once its store is free
        synchronized (server.store()) {
            long start = System.currentTimeMillis();
            picker = launch("activity.mycircle.ChooseCircleMemberActivity", new Intent().putExtra("circleId", GROUP)
                    .putExtra("adminId", TEACHER).putExtra("isChangeAdmin", true).putExtra("isChatGroupChangeAdmin", true));
            held = System.currentTimeMillis() - start;
        }
        // Launching must not wait for the school server; 3000 ms is the limit.
        assertTrue("opening held the screen " + held + " ms", held < 3000);
        // After the store is freed, the member list must fill with the other teacher.
        until(() -> hasText(view(rootOf(picker), "memberListView"), "李老师"), 8000, "the teachers are not listed");
    }

    @Test
    public void friendDeletedWhileTheServerIsBusyLeavesTheScreenFree() throws Exception {
        Activity setting = launch("activity.UserInfoSettingActivity",
                new Intent().putExtra("userId", LI).putExtra("param_is_friend", true));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // Opens the confirm dialog; only tapping 删除 in it, inside the synchronized block, is
        // timed.
        tapView(setting, "deleteFriBtn");
        long held;
        // the IM server answers once its store is free
        synchronized (server.store()) {
            long start = System.currentTimeMillis();
            // The confirm tap is made while the IM server is blocked.
            tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
            held = System.currentTimeMillis() - start;
        }
        assertTrue("删除 held the screen " + held + " ms", held < 3000);
        until(setting::isFinishing, 5000, "the friend was not deleted");
        // The local friend row must be gone once the screen has finished.
        assertFalse(DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(TEACHER, LI));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        String english = "b0000000000000000000000000000002";
        // The group is put only in the server store, so the app learns of it from the server and
        // LI's message.
        storeEnglishGroup(english);
        Peer li = peer(LI);
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.GROUP.getValue()).putExtra("toId", english));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // LI's group message makes the new group known to the app.
        li.say(ToType.GROUP, english, "欢迎张老师");
        until(() -> hasText(chat.getWindow().getDecorView(), "欢迎张老师"), 8000, "the group's message is not shown");

        Activity setting = launch("activity.chat.ChatSettingActivity",
                new Intent().putExtra("toType", ToType.GROUP.getValue()).putExtra("groupId", english));
        View settingScreen = setting.getWindow().getDecorView();
        // The header shows the member count from the store, which is two here.
        assertTrue("the settings do not show the group's members", hasText(settingScreen, "群信息（2人）")
                && hasText(view(settingScreen, "memberGridView"), "李老师"));

        tapView(setting, "exitGroup");
        // 确定 in the dialog confirms leaving the group.
        tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The remaining member is told of the leave by a message in the group.
        ToClientMsgMessage notice = li.next(ToClientMsgMessage.class, 8000);
        assertEquals("张老师退出了群聊", new String(notice.getContent(), StandardCharsets.UTF_8));
        // The server's member list must then hold only LI.
        assertEquals("[\"" + LI + "\"]", server.store().first("groups", "id", english).getJSONArray("memberIds").toJSONString());
        // the leave ends (its 退出成功! toast posted) back on the tabs, before the next test's start
        nextStarted("tabfragment.MainActivity", 5000);
    }

    @Test
    public void settingsOfAGroupNotYetStoredOpen() throws Exception {
        String english = "b0000000000000000000000000000003";
        // The group is in the server store only; no message has been received for it before the
        // settings open.
        storeEnglishGroup(english);
        Activity setting = launch("activity.chat.ChatSettingActivity",
                new Intent().putExtra("toType", ToType.GROUP.getValue()).putExtra("groupId", english));
        // The settings must still open and show the teacher's nickname in the group.
        assertTrue("the settings do not show the teacher's nickname in the group",
                hasText(view(rootOf(setting), "groupUserNameLayout"), "张老师"));
    }

    @Test
    public void memberWithNoHeadIconShowsTheDefaultAvatar() throws Exception {
        groupChat(peer(LI), "周五的公开课安排在第三节");
        // groupChat makes the group known first, so the settings grid lists its members.
        GridView grid = (GridView) view(rootOf(groupSetting()), "memberGridView");
        // The avatar is found in the cell whose name view shows the member, through that view's
        // parent.
        android.widget.ImageView head = (android.widget.ImageView) view((View) viewShowing(grid, "李老师").getParent(), "iconTou");
        // The image view must hold the drawable made from avatar_default_round, as the shadow
        // records by resource id.
        assertEquals(R.drawable.avatar_default_round, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ownerRemovesAMemberWhoIsTold() throws Exception {
        // as on a device, a resource that is no picture decodes to nothing (the group's new head image is made of pictures)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        Peer li = peer(LI);
        // groupChat first, so the settings grid lists both members.
        groupChat(li, "各位老师，下周一交教学计划");
        Activity setting = groupSetting();
        // the grid's minus (after the plus), then 李老师's head
        android.widget.GridView grid = (android.widget.GridView) view(rootOf(setting), "memberGridView");
        // Position 1 of the grid is the minus cell, whose tap switches the grid to delete mode.
        view(grid.getAdapter().getView(1, null, grid), "iconTou").performClick();
        // delete mode: 李老师's cell (after +, − and 张老师) shows its delete mark, a picture with its ×
        android.widget.ImageView mark = (android.widget.ImageView) view(grid.getAdapter().getView(3, null, grid), "delIcon");
        assertTrue("李老师's delete mark shows nothing", mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
        // Clicks the member's head in delete mode, which starts the removal.
        assertTrue("no 李老师 to remove", clickInList(grid, "李老师", "iconTou"));
        // below nine members the group's head image is made again first, and that service asks for the removal
        runService(nextService("service.GroupRemovePortraitService", 5000));

        // The progress dialog must end with 删除成功 and be dismissed.
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 8000, "正在删除 did not end with its message");
        assertFalse("正在删除 still shows", ShadowDialog.getLatestDialog().isShowing());
        // The removed member is told by a group message naming both users.
        ToClientMsgMessage told = li.next(ToClientMsgMessage.class, 5000);
        assertEquals("张老师将李老师移出了群聊", new String(told.getContent(), StandardCharsets.UTF_8));
        // The server's member list must then hold only TEACHER.
        assertEquals("[\"" + TEACHER + "\"]", server.store().first("groups", "id", GROUP).getJSONArray("memberIds").toJSONString());
    }

    @Test
    public void ownerAddsAParentPickedInTheClassBook() throws Exception {
        Peer li = peer(LI);
        Activity chat = groupChat(li, "周五下午的家长开放日需要几位老师值班？");
        Activity setting = groupSetting();
        GridView grid = (GridView) view(rootOf(setting), "memberGridView");
        // Position 0 of the member grid is the plus cell that opens the address book.
        view(grid.getAdapter().getView(0, null, grid), "iconTou").performClick();
        Activity book = follow(nextStarted("activity.AddressBookActivity", 2000));
        // 班级通讯录 → 三年级(1)班 → 家长 → 小明爸爸 → 确定(1)
        ((View) viewShowing(rootOf(book), "三年级(1)班").getParent()).performClick();
        // The class picker is started for a result, so its intent is read from the book's shadow.
        Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
        Activity clazz = follow(pick);
        // Waits for the class's members to load before switching to the parents' list.
        until(() -> hasText(rootOf(clazz), "张老师"), 8000, "the class's members did not load");
        tapViewShowing(rootOf(clazz), "家长");
        assertTrue("no 小明爸爸 to pick", clickInList(rootOf(clazz), "小明爸爸", "selectCheckBox"));
        tapView(clazz, "addGroupBtn");
        // Returns the class picker's result to the book by hand, which must send the add and close
        // the book.
        shadowOf(book).receiveResult(pick, shadowOf(clazz).getResultCode(), shadowOf(clazz).getResultIntent());

        // The book must finish as soon as it receives the pick.
        assertTrue("the picker stays open", book.isFinishing());
        assertEquals("张老师邀请小明爸爸加入了群聊",
                new String(li.next(ToClientMsgMessage.class, 8000).getContent(), StandardCharsets.UTF_8));
        // The open settings screen must refresh to three members, with the new parent in its grid.
        until(() -> hasText(rootOf(setting), "群信息（3人）") && hasText(grid, "小明爸爸"), 8000, "聊天信息 keeps the old members");
        // The chat shows its own line for the add, which says 你 where the other member's line
        // names the teacher.
        assertTrue("the chat has no line of the add", hasText(rootOf(chat), "你邀请小明爸爸加入了群聊"));
    }

    @Test
    public void clearedHistoryLeavesTheOpenChatEmpty() throws Exception {
        Activity chat = groupChat(peer(LI), "各位老师，下周一交教学计划");
        Activity setting = groupSetting();
        // Opens the dialog whose 清空聊天记录 item clears the group's history.
        tapView(setting, "nvClearMsgBtn");
        tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空聊天记录");
        // The toast shows once the clearing has finished.
        until(() -> "聊天记录清除成功".equals(ShadowToast.getTextOfLatestToast()), 5000, "聊天记录清除成功 did not show");

        // back to the chat
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
        idle(100);
        // The resumed chat must no longer show the message that was cleared.
        assertFalse("the chat still shows the cleared messages", hasText(rootOf(chat), "各位老师，下周一交教学计划"));
    }

    @Test
    public void ownerSavesTheGroupBriefAndItShowsOnReopening() throws Exception {
        groupChat(peer(LI), "各位老师好");
        // tapToOpen taps the brief area and returns the brief screen that the tap starts.
        Activity brief = tapToOpen(groupSetting(), "nvChatGroupBriefReArea", "activity.chat.ChatGroupBriefActivity");
        typeInto(brief, "briefEt", "每周三下午两点教研");
        tapView(brief, "rightBtn2");
        // The brief screen finishes once the save is done.
        until(brief::isFinishing, 5000, "the brief was not saved");
        // The server store must hold the saved brief.
        assertEquals("每周三下午两点教研", server.store().first("groups", "id", GROUP).getString("brief"));

        Activity again = tapToOpen(groupSetting(), "nvChatGroupBriefReArea", "activity.chat.ChatGroupBriefActivity");
        // A second opening must load the saved brief into the text field.
        assertTrue("the brief does not show again", hasText(view(rootOf(again), "briefEt"), "每周三下午两点教研"));
    }

    @Test
    public void renamedGroupKeepsItsNameWhenTheBriefIsSaved() throws Exception {
        Activity chat = groupChat(peer(LI), "各位老师好");
        Activity setting = groupSetting();
        // 群设置 → 群名称 covers 聊天信息 while the group is renamed
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(setting);
        Activity rename = launch("activity.chat.NameChangeActivity",
                new Intent().putExtra("param_toid", GROUP).putExtra("param_toname", "三年级老师群"));
        typeInto(rename, "contentEditText", "三年级教研组");
        tapView(rename, "rightBtn2");
        until(rename::isFinishing, 5000, "the group was not renamed");
        // Resuming the settings screen must show the new name.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(setting);
        assertTrue("聊天信息 keeps the old name", hasText(view(rootOf(setting), "group_setting_name"), "三年级教研组"));

        // The brief is saved after the rename, from the same settings screen.
        Activity brief = tapToOpen(setting, "nvChatGroupBriefReArea", "activity.chat.ChatGroupBriefActivity");
        typeInto(brief, "briefEt", "每周三下午两点教研");
        tapView(brief, "rightBtn2");
        until(brief::isFinishing, 5000, "the brief was not saved");
        // Saving the brief must leave the local group row with the new name.
        assertEquals("三年级教研组", DBManager.getMsgGroupDaoAdapter().getGroup(GROUP).getName());
        // back in the chat
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(chat);
        assertTrue("the chat's title keeps the old name", hasText(view(rootOf(chat), "chat_title"), "三年级教研组"));
    }

    @Test
    public void savedGroupsOpenWithTheirTitleAndNoShade() throws Exception {
        groupChat(peer(LI), "各位老师好");
        // switchBtn1 saves the group to the address book, and the toast confirms it.
        tapView(groupSetting(), "switchBtn1");
        until(() -> "已保存至通讯录".equals(ShadowToast.getTextOfLatestToast()), 5000, "保存到通讯录 did not save the group");

        // a user's taps put the screen in touch mode, where the first view focusable in it takes the focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity groups = launch("activity.GroupAddedActivity", new Intent());
        // The saved group must be listed under its name.
        assertTrue("the saved group is not listed", hasText(view(rootOf(groups), "group_added_list"), "三年级老师群"));
        assertTrue("no title with 返回", hasText(view(rootOf(groups), "frameHead"), "群聊")
                && hasText(view(rootOf(groups), "returnBtn"), "返回"));
        // The shade layer must be GONE so nothing covers the list.
        assertEquals("a shade covers the list", View.GONE, view(rootOf(groups), "shadeLayer").getVisibility());
    }

    @Test
    public void groupIsCreatedFromTheOneToOneChatWithTheChosenContacts() throws Exception {
        Peer li = peer(LI);
        Peer parent = peer(PARENT);
        // Built with the peer's id and name; the same object goes into the settings intent and the
        // faked selection.
        EtohUser liUser = new EtohUser(LI, "李老师", 2, true);
        Activity setting = launch("activity.chat.ChatSettingActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("groupId", LI).putExtra("user", liUser));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // Waits until PARENT's user row is stored locally, so the chooser has that friend to list.
        until(() -> DBManager.getEtohUserDaoAdapter().getEtohUser(PARENT) != null, 8000, "the friends are not stored");
        // the plus of the one-to-one chat's member grid opens the chooser with the peer picked, under a user's taps
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        android.widget.GridView grid = (android.widget.GridView) view(setting.getWindow().getDecorView(), "memberGridView");
        // Position 0 of the grid is the plus cell that opens the chooser.
        view(grid.getAdapter().getView(0, null, grid), "iconTou").performClick();
        Activity book = follow(nextStarted("activity.AddressBookActivity", 2000));
        // the schools, the classes and the friends under their letters, with no search shade over them
        assertTrue("the chooser does not list the friends", hasText(rootOf(book), "小明爸爸"));
        assertEquals("a shade covers the list", View.GONE, view(rootOf(book), "shadeLayer").getVisibility());
        // The confirm button's current background is kept so the state after the pick can be
        // compared with the state before it.
        android.graphics.drawable.Drawable none = view(rootOf(book), "addGroupBtn").getBackground().getCurrent();

        // the class member picker hands back the whole selection: the peer and the parent
        Intent picked = new Intent().putStringArrayListExtra("selectedIds", new ArrayList<String>(java.util.Arrays.asList(LI, PARENT)))
                .putExtra("selectedUserList", new ArrayList<EtohUser>(java.util.Arrays.asList(liUser,
                        new EtohUser(PARENT, "小明爸爸", 3, false))));
        // The result is delivered with CLASS_MEMBER_CODE as the request code, so the book handles
        // it as the picker's answer.
        shadowOf(book).callOnActivityResult(com.selmelia.jalvilio.android.activity.AddressBookActivity.CLASS_MEMBER_CODE,
                Activity.RESULT_OK, picked);
        // Compared by reference: the button's current drawable must be another object once a
        // selection exists.
        assertTrue("确定 looks the same with nothing picked",
                none != view(rootOf(book), "addGroupBtn").getBackground().getCurrent());
        // Confirming creates the group with the teacher and both picked users.
        tapView(book, "addGroupBtn");

        // The new group's id is read from the first member's notice.
        ToClientMsgMessage told = li.next(ToClientMsgMessage.class, 8000);
        String group = told.getGroupId();
        // The other member must be told of the same group id.
        assertEquals(group, parent.next(ToClientMsgMessage.class, 5000).getGroupId());
        assertTrue(new String(told.getContent(), StandardCharsets.UTF_8).startsWith("张老师邀请"));
        // The server's member list must hold the three ids in this order, starting with the
        // creator.
        assertEquals("[\"" + TEACHER + "\",\"" + LI + "\",\"" + PARENT + "\"]",
                server.store().first("groups", "id", group).getJSONArray("memberIds").toJSONString());
        until(() -> DBManager.getMsgGroupDaoAdapter().getGroup(group) != null, 8000, "the group is not stored");
        // The local group row is waited for first, then its member list must have three entries.
        assertEquals(3, DBManager.getMsgGroupMemberDaoAdapter().getMemberUserIds(group).size());
    }

    @Test
    public void messageToAnUnknownUserIsMarkedFailed() throws Exception {
        String nobody = "a0000000000000000000000000009999";
        // The chat is opened to an id that belongs to no user.
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", nobody));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "你好");
        // The outgoing row must end in FAILED rather than UNRECEIVE.
        until(() -> sentState(ToType.USER, nobody, "你好") == ChatSendEnum.FAILED.getValue(), 8000,
                "the row is not marked failed");
    }

    @Test
    public void contactsTabListsTheFriendsTheServerHoldsByName() throws Exception {
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // frame_tab2 switches the tabs screen to the contacts tab.
        tapView(tabs, "frame_tab2");
        // The contacts fragment is found by the tag prefix plus TAB_CONTACTS and its view read
        // directly.
        View contacts = ((android.support.v4.app.FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(com.selmelia.jalvilio.android.tabfragment.MainActivity.FRAGMENT_TAG_PREFIX
                        + com.selmelia.jalvilio.android.tabfragment.MainActivity.TAB_CONTACTS).getView();
        // 李老师 by the name of the user row, 小明爸爸 by the remark the teacher gave
        until(() -> hasText(contacts, "李老师") && hasText(contacts, "小明爸爸"), 8000, "the friends are not listed by name");
        // Tapping 李老师's row must start UserInfoActivity with LI as param_userid.
        assertEquals(LI, openRow(contacts, "李老师", "activity.UserInfoActivity").getStringExtra("param_userid"));
    }

    @Test
    public void friendRequestIsListedAndAccepted() throws Exception {
        Peer student = peer(STUDENT);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // A friend request needs no target user on the socket, so null is passed for it.
        student.send(new FromRequestFriendMessage(TEACHER, STUDENT, "张老师好，我是小明"), null);
        // The request must be stored as a new-friend entry for TEACHER.
        until(() -> !DBManager.getNewFriendDao().findNewFriendList(TEACHER).isEmpty(), 5000, "the request is not stored");

        Activity requests = launch("activity.FriendRequestActivity", new Intent());
        until(() -> hasText(requests.getWindow().getDecorView(), "张老师好，我是小明"), 5000, "the request is not listed");
        // rightImage in the request's row is the accept button.
        assertTrue("no accept button", clickInList(requests.getWindow().getDecorView(), "张老师好，我是小明", "rightImage"));
        ToClientRequestHandledMessage handled = student.next(ToClientRequestHandledMessage.class, 5000);
        assertEquals(TEACHER, handled.getFromUserId());
        // The handled message carries the AGREE code from the teacher.
        assertEquals(FriendRequestStateType.AGREE.getValue(), handled.getHandleCode());
        // The accept must store the friend locally.
        until(() -> DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(TEACHER, STUDENT), 5000,
                "the friend is not stored");
        // The accept must also add a friend row to the server store that links the student to the
        // teacher.
        assertTrue(server.store().where("friends", "userId", STUDENT).stream()
                .anyMatch(f -> TEACHER.equals(f.getString("friendId"))));
    }

    @Test
    public void friendRequestFromTheProfileIsAcceptedByTheOtherSide() throws Exception {
        Peer student = peer(STUDENT);
        Activity profile = launch("activity.UserInfoActivity", new Intent()
                .putExtra("userinfo", new EtohUser(STUDENT, "小明", 1, false)).putExtra("self", false));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // The add button shows only after the profile has loaded the user's relation, so the test
        // waits for it to become visible.
        until(() -> view(profile.getWindow().getDecorView(), "agreeForFriendRequest").getVisibility() == View.VISIBLE,
                5000, "no add button");
        tapView(profile, "agreeForFriendRequest");
        // The verify dialog is the latest dialog opened by the tap.
        android.app.Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) view(verify.getWindow().getDecorView(), "verifyMessage")).setText("我是小明的班主任张老师");
        // veriftBtn sends the request with the typed verify message.
        view(verify.getWindow().getDecorView(), "veriftBtn").performClick();

        // The student is pushed the request, carrying the teacher as sender and the verify
        // message.
        ToRequestFriendMessage request = student.next(ToRequestFriendMessage.class, 5000);
        assertEquals(TEACHER, request.getFromUserId());
        assertEquals("我是小明的班主任张老师", request.getVerifyMessage());
        // The student accepts the request by sending the handle message itself.
        FromHandleFriendRequestMessage accept = new FromHandleFriendRequestMessage();
        accept.setUserId(STUDENT);
        accept.setFromUserId(TEACHER);
        accept.setHandleCode(FriendRequestStateType.AGREE.getValue());
        student.send(accept, null);
        // The app must store the new friend once it is told of the accept.
        until(() -> DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(TEACHER, STUDENT), 5000,
                "the new friend is not stored");
    }

    @Test
    public void followedPublicAccountIsListedInTheMessagesTabAndOpensItsMessages() throws Exception {
        // the seed has the teacher follow the school account, whose two messages her app has not had yet
        until(() -> hasText(tabs.getWindow().getDecorView(), "示范一小校园号")
                && hasText(tabs.getWindow().getDecorView(), "春季运动会圆满结束"), 10000, "the followed account is not listed");

        // The account's row must start SubscriptionMsgListActivity with the account's id as
        // publicId.
        Intent open = openRow(rootOf(tabs), "示范一小校园号", "activity.subscription.SubscriptionMsgListActivity");
        assertEquals("f0000000000000000000000000000001", open.getStringExtra("publicId"));
        // The activity is built from the intent's class name through a controller, so the test can
        // take it through pause, stop and destroy at the end.
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        Activity messages = shown.get();
        // Both of the account's messages must be shown.
        until(() -> hasText(rootOf(messages), "春季运动会圆满结束") && hasText(rootOf(messages), "本周五举行春季运动会"), 5000,
                "the account's messages are not shown");
        // closed, so that the pictures its rows still load don't lay out its list in the next test
        shown.pause().stop().destroy();
    }

    // ---- helpers ----

    /** The group's chat, open once 李老师's message there has made the group known to the app */
    private Activity groupChat(Peer li, String text) throws Exception {
        // The chat opens before the message is sent, so it must show the message as it arrives.
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.GROUP.getValue()).putExtra("toId", GROUP));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        // LI's message makes the group known to the app.
        li.say(ToType.GROUP, GROUP, text);
        // Up to 8 s is allowed for the message to show in the open chat.
        until(() -> hasText(rootOf(chat), text), 8000, "the group's message is not shown");
        return chat;
    }

    /** Stores 李老师's group 英语教研群 of 李老师 and the teacher under the id */
    private void storeEnglishGroup(String id) {
        // Writes a groups row whose owner is LI and whose member ids are LI then TEACHER, with an
        // empty names map; memberLeavesTheGroup expects only LI to remain after the leave.
        server.store().insert("groups", com.alibaba.fastjson.JSON.parseObject("{\"id\":\"" + id
                + "\",\"name\":\"英语教研群\",\"ownerId\":\"" + LI + "\",\"memberIds\":[\"" + LI + "\",\"" + TEACHER
                + "\"],\"memberNames\":{},\"brief\":\"\",\"icon\":\"\"}"));
    }

    /** The group's 聊天信息 */
    private Activity groupSetting() throws Exception {
        // The group's settings are opened by toType GROUP with GROUP as groupId.
        return launch("activity.chat.ChatSettingActivity",
                new Intent().putExtra("toType", ToType.GROUP.getValue()).putExtra("groupId", GROUP));
    }

    /**
     * Types the text into the chat's content field and taps send, as a user would.
     */
    private void say(Activity chat, String text) {
        EditText input = (EditText) view(chat.getWindow().getDecorView(), "content");
        // The field is focused before the text is set, as a user's tap on it would do.
        input.requestFocus();
        input.setText(text);
        tapView(chat, "sendBtn");
    }

    /** The send state of the teacher's stored row with the text, or -1 */
    private int sentState(ToType toType, String toId, String text) {
        // The first outgoing row whose content equals the text decides the state; with duplicate
        // texts only that first row is read.
        for (MsgDetail d : DBManager.getMsgDetailDaoAdapter().getMsgDetails(TEACHER, toType.getValue(), toId)) {
            if (d.isOut() && text.equals(d.getContent())) {
                return d.getIsSent();
            }
        }
        // -1 means no outgoing row has that text yet, so waits polling a state keep waiting.
        return -1;
    }

    /** The read state of the teacher's stored row from 李老师 with the text, or null */
    private VoiceMsgType readState(String text) {
        // Only incoming rows of the one-to-one chat with LI are searched; the first with the text
        // decides the state.
        for (MsgDetail d : DBManager.getMsgDetailDaoAdapter().getMsgDetails(TEACHER, ToType.USER.getValue(), LI)) {
            if (!d.isOut() && text.equals(d.getContent())) {
                return d.getIsReaded();
            }
        }
        // null means the incoming message has not been stored yet.
        return null;
    }

    /** The count on the messages tab's row that shows the text ("" if none), or null with no such row */
    private String badge(String text) {
        // Each row is built fresh with getView(i, null, rows), so rows not on screen are checked
        // too.
        android.widget.ListView rows = (android.widget.ListView) view(rootOf(tabs), "frame_tab_list");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (hasText(row, text)) {
                android.widget.TextView count = (android.widget.TextView) view(row, "frame_item_badge");
                // A hidden badge counts as "", which tells "no unread count" apart from the null
                // of a missing row.
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        return null;
    }

    /** Taps the messages tab's row that shows the text and returns the screen it starts */
    private Intent openRow(String text) throws Exception {
        // Rows in the messages tab open ChatActivity, and the three-argument openRow is given that
        // expected screen.
        return openRow(rootOf(tabs), text, "activity.chat.ChatActivity");
    }

    private Peer peer(String userId) throws Exception {
        // The client is created before it is registered, so only a constructor failure keeps it
        // out of tearDown.
        Peer p = new Peer(userId, imPort);
        // Registered before connect, so a failed login still has its client destroyed in tearDown.
        peers.add(p);
        // connect() must report success, or the test fails naming the user.
        assertTrue(userId + " did not log in", p.client.connect());
        return p;
    }

    /** Another user's plain wpcf client: logs in with the token the app sends (MD5 of the id), keeps the chats */
    private static class Peer implements WpcfClientHandler {
        /**
         * Filled by receivedMessage on the client's thread and drained by next() on the test
         * thread; the blocking queue is what links the two threads.
         */
        final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<AbstractMessage>();
        final WpcfClient client;

        Peer(String userId, int port) throws Exception {
            // The client connects to the local IM server on the given port under the server name
            // "weixin".
            client = new WpcfClient("weixin", "127.0.0.1", port, userId, null, this, 2, null);
            StringBuilder token = new StringBuilder();
            // Each of the MD5 digest's 16 bytes is written as two lowercase hex digits, giving a
            // 32-character token; a byte of -1 becomes "ff" because %02x formats a Byte as
            // unsigned.
            for (byte b : MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            client.setToken(token.toString());
        }

        /** The next pushed message of the type, skipping others */
        <T extends AbstractMessage> T next(Class<T> type, long millis) throws InterruptedException {
            // The deadline is fixed once, so time spent on skipped messages counts against the
            // same total wait.
            long end = System.currentTimeMillis() + millis;
            AbstractMessage m;
            // Math.max keeps the wait at least 1 ms as the deadline nears; poll returns null at
            // timeout, which ends the loop.
            while ((m = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                // A message of another type is taken from the queue and dropped, so later next()
                // calls no longer see it.
                if (type.isInstance(m)) {
                    return type.cast(m);
                }
            }
            // Reached only when the deadline passes with no message of the wanted type.
            throw new AssertionError("no " + type.getSimpleName() + " came");
        }

        void say(ToType toType, String toId, String text) {
            // A TEXT message with the text's UTF-8 bytes, an empty ext and the CLOUD store type.
            FromClientMsgMessage m = new FromClientMsgMessage(toType, toId, MsgType.TEXT,
                    text.getBytes(StandardCharsets.UTF_8), "", StoreTypeEnum.CLOUD.getValue());
            // Only a USER message names a target user; a group message passes null.
            send(m, toType == ToType.USER ? toId : null);
        }

        void send(AbstractMessage m, String toUser) {
            // Each message gets a new id from UUIDUtils, and its command and bytes come from the
            // message itself.
            client.sendMessage(UUIDUtils.createId(), m.getCommand(), m.getBytes(), toUser);
        }

        @Override
        public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] body) {
            // Rebuilds the message from its command and body; a result of null is not queued.
            AbstractMessage m = AbstractMessage.fromBytes(command, body);
            if (m != null) {
                received.add(m);
            }
        }

        @Override
        public void messageResponsed(String serverName, String messageId, int command, byte[] body) {
        }

        @Override
        public void kickedOutByServer() {
        }
    }
}
