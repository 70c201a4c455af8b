/*
 * Round-trips IM messages through getBytes and AbstractMessage.fromBytes, keyed by getCommand, and
 * checks that the fields come back equal. roundTrip also asserts that fromBytes picks the same
 * concrete class for the command. The cases cover chat text and image content, null content,
 * fields set after construction, Chinese text, friend requests with their handling and typed
 * response, group messages with a date, splitting an oversize message into TOK_SPLITED parts that
 * rejoin into the original body, and an unknown command that yields null.
 */
package net.quatenex.weixinserver.message.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.OpenNoticeMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.FileUploadRespMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;
import net.quatenex.weixinserver.message.resp.FromWebChatRespMsg;
import net.quatenex.weixinserver.util.CommandConstants;

import org.junit.Test;

/**
 * IM payloads written with getBytes and read back through AbstractMessage.fromBytes, as the
 * app's socket service passes them (command plus body).
 */
public class AbstractMessageTest {

    /**
     * Fixed 32-character lowercase hex strings are used as user, group, member hash and message
     * ids, so each id field carries a value that can be told apart from the others.
     */
    private static final String ALICE = "0123456789abcdef0123456789abcdef";
    private static final String BOB = "fedcba9876543210fedcba9876543210";
    private static final String GROUP = "00112233445566778899aabbccddeeff";
    private static final String HASH = "ffeeddccbbaa99887766554433221100";
    private static final String MSG_ID = "aaaabbbbccccddddeeeeffff00001111";

    /**
     * Serialises with getBytes and parses with fromBytes under the same command. The class check
     * fails the test before the caller's cast if the command maps to another message type.
     */
    private static AbstractMessage roundTrip(AbstractMessage message) {
        AbstractMessage read = AbstractMessage.fromBytes(message.getCommand(), message.getBytes());
        assertEquals(message.getClass(), read.getClass());
        return read;
    }

    @Test
    public void chatMessageRoundTrips() {
        // The Chinese text goes in as UTF-8 bytes, so the content is compared as raw bytes decoded
        // back with the same charset.
        FromClientMsgMessage text = new FromClientMsgMessage(ToType.USER, BOB, MsgType.TEXT,
                "你好".getBytes(StandardCharsets.UTF_8), "", StoreTypeEnum.CLOUD.getValue());
        // ext holds JSON with non-ASCII text and is set after construction, so this also shows
        // that setter-assigned fields reach getBytes.
        text.setExt("{\"nickName\":\"张三\"}");
        FromClientMsgMessage read = (FromClientMsgMessage) roundTrip(text);
        assertEquals(ToType.USER, read.getToType());
        assertEquals(BOB, read.getToId());
        assertEquals(MsgType.TEXT, read.getMsgType());
        assertEquals("你好", new String(read.getContent(), StandardCharsets.UTF_8));
        assertEquals("{\"nickName\":\"张三\"}", read.getExt());

        // A locally stored image also carries its file format.
        FromClientMsgMessage image = new FromClientMsgMessage(ToType.USER, BOB, MsgType.IMAGE,
                new byte[] { 1, 2, 3 }, "jpg", StoreTypeEnum.LOCAL.getValue());
        // With the LOCAL store type, the jpg format has to come back along with the raw bytes 1,
        // 2, 3.
        read = (FromClientMsgMessage) roundTrip(image);
        assertEquals("jpg", read.getFileFormat());
        assertArrayEquals(new byte[] { 1, 2, 3 }, read.getContent());
    }

    @Test
    public void chatMessageWithoutContentRoundTrips() {
        // The constructor accepts null content; after the round trip the content length reads 0.
        FromClientMsgMessage empty = new FromClientMsgMessage(ToType.USER, BOB, MsgType.TEXT, null, "",
                StoreTypeEnum.CLOUD.getValue());
        assertEquals(0, ((FromClientMsgMessage) roundTrip(empty)).getContentLength());
    }

    @Test
    public void readyParamsSetAfterConstructionAreSent() {
        LoginReadyMessage ready = new LoginReadyMessage();
        // Params are given only through the setter after the no-arg constructor, so the comparison
        // fails if getBytes misses values set later.
        ready.setParams("{\"userId\":\"" + ALICE + "\"}");
        assertEquals(ready.getParams(), ((LoginReadyMessage) roundTrip(ready)).getParams());
    }

    @Test
    public void noticeUsersSetAfterConstructionAreSent() {
        OpenNoticeMessage notice = new OpenNoticeMessage();
        // A two-element list; list equality also checks that the order is kept.
        notice.setToUserIds(Arrays.asList(ALICE, BOB));
        assertEquals(Arrays.asList(ALICE, BOB), ((OpenNoticeMessage) roundTrip(notice)).getToUserIds());
    }

    @Test
    public void uploadReplyWithChineseTipRoundTrips() {
        // Url and tip both contain non-ASCII characters, so their UTF-8 byte counts exceed their
        // char counts; the round trip checks that both are read back whole.
        FileUploadRespMessage reply = new FileUploadRespMessage("/upload/chat/作业.jpg", "上传成功");
        FileUploadRespMessage read = (FileUploadRespMessage) roundTrip(reply);
        assertEquals("/upload/chat/作业.jpg", read.getUrl());
        assertEquals("上传成功", read.getPicsTip());
    }

    @Test
    public void friendRequestAndItsHandlingRoundTrip() {
        // The constructor takes the target user, then the requester, then the verification text,
        // as the getters below confirm: BOB returns as toUserId and ALICE as fromUserId.
        FromRequestFriendMessage request = new FromRequestFriendMessage(BOB, ALICE, "我是张三");
        FromRequestFriendMessage read = (FromRequestFriendMessage) roundTrip(request);
        assertEquals(BOB, read.getToUserId());
        assertEquals(ALICE, read.getFromUserId());
        assertEquals("我是张三", read.getVerifyMessage());

        FromHandleFriendRequestMessage handle = new FromHandleFriendRequestMessage();
        // The handle code is the AGREE enum's value and is compared by that value after parsing.
        handle.setHandleCode(FriendRequestStateType.AGREE.getValue());
        handle.setUserId(BOB);
        handle.setFromUserId(ALICE);
        FromHandleFriendRequestMessage handled = (FromHandleFriendRequestMessage) roundTrip(handle);
        assertEquals(BOB, handled.getUserId());
        assertEquals(ALICE, handled.getFromUserId());
        assertEquals(FriendRequestStateType.AGREE.getValue(), handled.getHandleCode());

        // The reply arrives under the response token and is read as a typed result.
        FromHandleFriendRequestRespMessage resp = new FromHandleFriendRequestRespMessage(
                FromHandleFriendRequestRespMessage.TYPE_SUCCESS);
        // The response has a command constant of its own, and roundTrip parses it under that
        // token.
        assertEquals(CommandConstants.TOK_FROM_HANDLE_FRIEND_RESP_REQUEST, resp.getCommand());
        assertEquals(FromHandleFriendRequestRespMessage.TYPE_SUCCESS,
                ((FromHandleFriendRequestRespMessage) roundTrip(resp)).getType());
    }

    @Test
    public void groupMessageRoundTrips() {
        // A fixed instant in milliseconds makes the send time comparable with equals after
        // parsing.
        Date sent = new Date(1700000000000L);
        // Unlike FromClientMsgMessage, this constructor takes the to-type, message type and store
        // type as int values from getValue.
        ToClientMsgMessage group = new ToClientMsgMessage(ALICE, ToType.GROUP.getValue(), GROUP, HASH, "三年二班",
                MsgType.VOICE.getValue(), new byte[] { 9, 8, 7 }, "amr", StoreTypeEnum.CLOUD.getValue(), sent, MSG_ID);
        ToClientMsgMessage read = (ToClientMsgMessage) roundTrip(group);
        assertEquals(ALICE, read.getFromUserId());
        assertEquals(GROUP, read.getGroupId());
        assertEquals(HASH, read.getGroupMemberHash());
        assertEquals("三年二班", read.getGroupName());
        assertEquals("amr", read.getFileFormat());
        assertEquals(sent, read.getSendTime());
        assertEquals(MSG_ID, read.getMsgId());

        // GroupExitMessage takes the group id first, then the user id.
        GroupExitMessage exit = (GroupExitMessage) roundTrip(new GroupExitMessage(GROUP, BOB));
        assertEquals(GROUP, exit.getGroupId());
        assertEquals(BOB, exit.getUserId());
    }

    @Test
    public void bigMessageSplitsIntoPartsThatJoinBack() throws Exception {
        // Two full parts plus 100 bytes of content, so the serialised message spans more than two
        // parts; with its header it is expected to fill exactly three.
        byte[] content = new byte[AbstractMessage.SPLITED_PART_LENGTH * 2 + 100];
        for (int i = 0; i < content.length; i++) {
            // Each byte holds its index modulo 256, so a misordered or dropped part changes the
            // joined content.
            content[i] = (byte) i;
        }
        FromClientMsgMessage big = new FromClientMsgMessage(ToType.USER, BOB, MsgType.IMAGE, content, "",
                StoreTypeEnum.CLOUD.getValue());

        AbstractMessage[] parts = AbstractMessage.splitBigMessage(big);
        assertEquals(3, parts.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++) {
            // Each part travels on its own under TOK_SPLITED.
            assertEquals(CommandConstants.TOK_SPLITED, parts[i].getCommand());
            // Each part is parsed back from its own bytes, as a receiver would, and reports the
            // original command, the part count and its zero-based index.
            SplitedMessage part = (SplitedMessage) AbstractMessage.fromBytes(CommandConstants.TOK_SPLITED,
                    parts[i].getBytes());
            assertEquals(big.getCommand(), part.getMsgCommand());
            assertEquals(3, part.getPartCount());
            assertEquals(i, part.getPartIndex());
            assertTrue(part.getPartBytes().length <= AbstractMessage.SPLITED_PART_LENGTH);
            // Joining the part bodies in index order rebuilds the original message's bytes, which
            // are then parsed under the original command.
            joined.write(part.getPartBytes());
        }
        FromClientMsgMessage read = (FromClientMsgMessage) AbstractMessage.fromBytes(big.getCommand(),
                joined.toByteArray());
        assertArrayEquals(content, read.getContent());

        // A message that fits one part is sent as it is.
        FromClientMsgMessage small = new FromClientMsgMessage(ToType.USER, BOB, MsgType.TEXT, new byte[10], "",
                StoreTypeEnum.CLOUD.getValue());
        // A message that fits one part comes back as the same object, not a copy, in a one-element
        // array.
        AbstractMessage[] single = AbstractMessage.splitBigMessage(small);
        assertEquals(1, single.length);
        assertSame(small, single[0]);
    }

    @Test
    public void responseTokensAndUnknownCommands() {
        // A web-chat reply carries the response token, so wpcf hands it over as a response.
        FromWebChatRespMsg webReply = new FromWebChatRespMsg(CommandConstants.TOK_FROM_CLIENT_MSG, BOB, new byte[] { 5 });
        // The reply's command is the response token, not the TOK_FROM_CLIENT_MSG given to its
        // constructor.
        assertEquals(CommandConstants.TOK_FROM_WEB_CHAT_MSG_RESP, webReply.getCommand());
        assertArrayEquals(new byte[] { 5 }, ((FromWebChatRespMsg) roundTrip(webReply)).getMessageBody());

        // 0x7777 maps to no message type, so fromBytes returns null for it instead of throwing,
        // even with an empty body.
        assertNull(AbstractMessage.fromBytes(0x7777, new byte[0]));
    }
}
