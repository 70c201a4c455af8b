package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.standin.im.ImServer;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Chat jobs over the IM socket, run as the teacher 张老师 runs them: signed in through the login screen against the
 * stand-in school server, with the stand-in IM server on 127.0.0.1:8781 (the IM address of the shipped region
 * list). The screens' IM service logs in as the app joins it; the other side of the conversation is a plain wpcf
 * client logged in as that user with the token the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String LI = "a0000000000000000000000000001002";
    private static final String PARENT = "a0000000000000000000000000001004";
    private static final String STUDENT = "a0000000000000000000000000001005";
    private static final String GROUP = "b0000000000000000000000000000001";

    private SchoolServer server;
    private ImServer im;
    private Activity tabs;
    private final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        server = SchoolServer.start(8780);
        im = ImServer.start(server.store(), 8781);
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        type(login, "usernameEditText", "zhanglaoshi");
        type(login, "passwordEditText", "teach123");
        tap(login, "loginBtn");
        tabs = follow(next("tabfragment.MainActivity", 5000));
    }

    @After
    public void tearDown() {
        for (Peer p : peers) {
            p.client.destroy();
        }
        if (im != null) {
            im.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void textReachesTheParentAndTheReplyShowsInTheConversation() throws Exception {
        Peer parent = peer(PARENT);
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", PARENT));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "明天上午九点开家长会");
        ToClientMsgMessage got = parent.next(ToClientMsgMessage.class, 5000);
        assertEquals(TEACHER, got.getFromUserId());
        assertEquals("明天上午九点开家长会", new String(got.getContent(), StandardCharsets.UTF_8));
        until(() -> sentState(ToType.USER, PARENT, "明天上午九点开家长会") == ChatSendEnum.UNRECEIVE.getValue(), 5000,
                "the sent row is not marked sent");

        parent.say(ToType.USER, TEACHER, "收到，准时到");
        until(() -> hasText(chat.getWindow().getDecorView(), "收到，准时到"), 5000, "the reply is not shown");
    }

    @Test
    public void receivedMessageIsListedInTheMessagesTabAndOpensTheConversation() throws Exception {
        Peer parent = peer(PARENT);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        parent.say(ToType.USER, TEACHER, "张老师，小明今天请假");
        until(() -> hasText(tabs.getWindow().getDecorView(), "张老师，小明今天请假")
                || hasText(tabs.getWindow().getDecorView(), "小明爸爸"), 5000, "the conversation is not listed");

        Activity chat = follow(openRow("小明爸爸"));
        until(() -> hasText(chat.getWindow().getDecorView(), "张老师，小明今天请假"), 5000, "the message is not shown");
    }

    @Test
    public void groupMessageReachesTheOtherMemberAndTheirsShowsUp() throws Exception {
        Peer li = peer(LI);
        Activity chat = launch("activity.chat.ChatActivity", new Intent().putExtra("toType", ToType.GROUP.getValue())
                .putExtra("toId", GROUP).putExtra("group.name", "三年级老师群"));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "周三教研活动改到下午");
        ToClientMsgMessage got = li.next(ToClientMsgMessage.class, 5000);
        assertEquals(GROUP, got.getGroupId());
        assertEquals("周三教研活动改到下午", new String(got.getContent(), StandardCharsets.UTF_8));
        until(() -> sentState(ToType.GROUP, GROUP, "周三教研活动改到下午") == ChatSendEnum.UNRECEIVE.getValue(), 5000,
                "the sent row is not marked sent");

        li.say(ToType.GROUP, GROUP, "好的");
        until(() -> hasText(chat.getWindow().getDecorView(), "好的"), 8000, "the member's message is not shown");
    }

    @Test
    public void messageToAnUnknownUserIsMarkedFailed() throws Exception {
        String nobody = "a0000000000000000000000000009999";
        Activity chat = launch("activity.chat.ChatActivity",
                new Intent().putExtra("toType", ToType.USER.getValue()).putExtra("toId", nobody));
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");

        say(chat, "你好");
        until(() -> sentState(ToType.USER, nobody, "你好") == ChatSendEnum.FAILED.getValue(), 8000,
                "the row is not marked failed");
    }

    @Test
    public void friendRequestIsListedAndAccepted() throws Exception {
        Peer student = peer(STUDENT);
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        student.send(new FromRequestFriendMessage(TEACHER, STUDENT, "张老师好，我是小明"), null);
        until(() -> !DBManager.getNewFriendDao().findNewFriendList(TEACHER).isEmpty(), 5000, "the request is not stored");

        Activity requests = launch("activity.FriendRequestActivity", new Intent());
        until(() -> hasText(requests.getWindow().getDecorView(), "张老师好，我是小明"), 5000, "the request is not listed");
        assertTrue("no accept button", clickInList(requests.getWindow().getDecorView(), "张老师好，我是小明", "rightImage"));
        ToClientRequestHandledMessage handled = student.next(ToClientRequestHandledMessage.class, 5000);
        assertEquals(TEACHER, handled.getFromUserId());
        assertEquals(FriendRequestStateType.AGREE.getValue(), handled.getHandleCode());
        until(() -> DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(TEACHER, STUDENT), 5000,
                "the friend is not stored");
        assertTrue(server.store().where("friends", "userId", STUDENT).stream()
                .anyMatch(f -> TEACHER.equals(f.getString("friendId"))));
    }

    // ---- helpers ----

    private void say(Activity chat, String text) {
        EditText input = (EditText) view(chat.getWindow().getDecorView(), "chat_input");
        input.requestFocus();
        input.setText(text);
        tap(chat, "chat_send_btn");
    }

    /** The send state of the teacher's stored row with the text, or -1 */
    private int sentState(ToType toType, String toId, String text) {
        for (MsgDetail d : DBManager.getMsgDetailDaoAdapter().getMsgDetails(TEACHER, toType.getValue(), toId)) {
            if (d.isOut() && text.equals(d.getContent())) {
                return d.getIsSent();
            }
        }
        return -1;
    }

    /** Taps the messages tab's row that shows the text and returns the screen it starts */
    private Intent openRow(String text) throws Exception {
        android.widget.ListView list = (android.widget.ListView) view(tabs.getWindow().getDecorView(), "frame_tab_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                shadowOf(list).performItemClick(i);
                return next("activity.chat.ChatActivity", 2000);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private Peer peer(String userId) throws Exception {
        Peer p = new Peer(userId);
        peers.add(p);
        assertTrue(userId + " did not log in", p.client.connect());
        return p;
    }

    /** Another user's plain wpcf client: logs in with the token the app sends (MD5 of the id), keeps the chats */
    private static class Peer implements WpcfClientHandler {
        final BlockingQueue<AbstractMessage> received = new LinkedBlockingQueue<AbstractMessage>();
        final WpcfClient client;

        Peer(String userId) throws Exception {
            client = new WpcfClient("weixin", "127.0.0.1", 8781, userId, null, this, 2, null);
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            client.setToken(token.toString());
        }

        /** The next pushed message of the type, skipping others */
        <T extends AbstractMessage> T next(Class<T> type, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            AbstractMessage m;
            while ((m = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (type.isInstance(m)) {
                    return type.cast(m);
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " came");
        }

        void say(ToType toType, String toId, String text) {
            FromClientMsgMessage m = new FromClientMsgMessage(toType, toId, MsgType.TEXT,
                    text.getBytes(StandardCharsets.UTF_8), "", StoreTypeEnum.CLOUD.getValue());
            send(m, toType == ToType.USER ? toId : null);
        }

        void send(AbstractMessage m, String toUser) {
            client.sendMessage(UUIDUtils.createId(), m.getCommand(), m.getBytes(), toUser);
        }

        @Override
        public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] body) {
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

    /** Waits (running the main looper) for the next started activity of the given name, skipping others */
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

    private void type(Activity a, String idName, String text) {
        ((EditText) view(a.getWindow().getDecorView(), idName)).setText(text);
    }

    private void tap(Activity a, String idName) {
        View v = view(a.getWindow().getDecorView(), idName);
        v.performClick();
        idle(100);
    }
}
