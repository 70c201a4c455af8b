/*
 * Base of all socket messages and home of the command table. A static map ties each command token
 * to a message class name. fromBytes loads and creates that class by reflection and has the new
 * instance fill itself through valueOf, and splitBigMessage cuts an oversized body into
 * SplitedMessage parts. Subclasses supply the token, the body bytes and the parser. The table is
 * filled once when the class is initialized, before any static method can run, and is only read
 * afterwards.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.core.WPCFPConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.weixinserver.util.CommandConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通讯消息的基类
 *
 * A message is its command token (see CommandConstants) plus the body getBytes writes; valueOf
 * reads the same body back. The socket carries the command and the body separately, and
 * fromBytes joins them into a message again.
 */
public abstract class AbstractMessage {

    /**
     * Largest body sent in one piece; splitBigMessage cuts a longer body into parts of this size.
     */
    public static final int SPLITED_PART_LENGTH = WPCFPConstants.CONTENT_MAX_LENGTH;

    /**
     * Prefix joined to every registered name, so a name such as resp.X or httptype.resp.X points
     * into a subpackage of this package.
     */
    private static final String MESSAGE_PACKAGE = "net.quatenex.weixinserver.message.";

    /**
     * Command token to message class. Classes are named rather than linked, so each one is loaded
     * only when its command first arrives.
     */
    private static final Map<Integer, String> MESSAGE_CLASSES = new HashMap<Integer, String>();

    static {
        // 客户端发往服务器端
        register(CommandConstants.TOK_FROM_CLIENT_MSG, "FromClientMsgMessage");
        // Entries go in while the class initializes. This works only because the map's declaration
        // comes above this block, since static initializers run in text order.
        register(CommandConstants.TOK_FROM_CLIENT_MSG_READED, "httptype.FromClientMsgReaded");
        register(CommandConstants.TOK_TO_CLIENT_MSG_STATUS_MESSAGE, "httptype.ToClientMsgStatusMessage");
        register(CommandConstants.TOK_GROUP_AT_MESSAGE, "httptype.GroupAtMessage");
        register(CommandConstants.TOK_CANCEL_MESSAGE, "httptype.CancelMessage");
        register(CommandConstants.TOK_READY, "ReadyMessage");
        register(CommandConstants.TOK_LOGIN_READY, "LoginReadyMessage");
        register(CommandConstants.TOK_GROUP_CREATE, "GroupCreateMessage");
        register(CommandConstants.TOK_GROUP_CREATE_V2, "httptype.GroupCreateVerisonII");
        register(CommandConstants.TOK_GROUP_EXIT, "GroupExitMessage");
        register(CommandConstants.TOK_GROUP_DETAIL_VERSION_II, "httptype.GroupDetailVersionII");
        register(CommandConstants.TOK_GROUP_MASTER_CHANGE, "httptype.GroupMasterChange");
        register(CommandConstants.TOK_FILE_UPLOAD, "FileUploadMessage");
        register(CommandConstants.TOK_FROM_REQUEST_FRIEND, "FromRequestFriendMessage");
        register(CommandConstants.TOK_FROM_HANDLE_FRIEND_REQUEST, "FromHandleFriendRequestMessage");
        register(CommandConstants.TOK_FROM_QUERY_FRIEND, "FromQueryFriendMessage");
        register(CommandConstants.TOK_FROM_QUERY_FRIEND_VERSION_II, "httptype.FromQueryFriendVersionII");
        register(CommandConstants.TOK_SYS_AND_APP_NEWS, "SysAndAppNewsMessage");
        register(CommandConstants.TOK_FROM_CLIENT_DELETE_FRIEND_MSG, "FromClientDeleteFriendMessage");
        register(CommandConstants.TOK_FRIEND_REMARK_NAME_MODIFY_MSG, "FriendRemarkNameModifyMessage");
        register(CommandConstants.TOK_GROUP_NAME_MODIFY_MSG, "GroupNameModifyMessage");
        register(CommandConstants.TOK_GROUP_USER_NAME_MODIFY_MSG, "httptype.GroupUserNameModify");
        register(CommandConstants.TOK_SOCKET_COMMAND, "httptype.SocketCommandMessage");
        register(CommandConstants.TOK_SYNC_C_PC_MSG, "httptype.SyncCPCMessage");
        register(CommandConstants.TOK_WEB_CHAT_MSG, "WebChatMsg");
        register(CommandConstants.TOK_FROM_WEB_CHAT_MSG, "FromWebChatMsg");
        // Parts made by splitBigMessage have a token of their own here, so fromBytes can rebuild
        // each part like any other message.
        register(CommandConstants.TOK_SPLITED, "common.SplitedMessage");
        // 服务器端发往客户端
        register(CommandConstants.TOK_TO_CLIENT_MSG, "ToClientMsgMessage");
        register(CommandConstants.TOK_TO_CLIENT_BIG_BAG_MSG, "ToClientBigBagMsgMessage");
        register(CommandConstants.TOK_TO_REQUEST_FRIEND, "ToRequestFriendMessage");
        register(CommandConstants.TOK_PUSH_MESSAGE_RESP, "PushMessage");
        register(CommandConstants.TOK_TO_CLIENT_DELETED_FRIEND_MSG, "ToClientDeletedFriendMessage");
        register(CommandConstants.TOK_TO_CLIENT_REQUEST_HANDLED_MSG, "ToClientRequestHandledMessage");
        register(CommandConstants.TOK_TO_CLIENT_GROUP_NAME_MODIFIED_MSG, "ToClientGroupNameModifiedMessage");
        register(CommandConstants.TOK_OPEN_NOTICE, "OpenNoticeMessage");
        register(CommandConstants.TOK_TO_CLIENT_NOTICE, "ToClientNoticeMessage");
        register(CommandConstants.TOK_PUBLIC_INFO, "httptype.PublicAttentedInfoMessage");
        register(CommandConstants.TOK_PUBLIC_MSG_DETIAL, "httptype.PublicMsgDetailsMessage");
        register(CommandConstants.TOK_CIRCLE_UNREAD, "httptype.CircleUnReadMessage");
        register(CommandConstants.TOK_CIRCLE_MSG_DETAILS, "httptype.CircleMsgDetialMessage");
        register(CommandConstants.TOK_CIRCLE_INFO, "httptype.CircleInfoMessage");
        register(CommandConstants.TOK_PUBLIC_ONLINE_MSG, "httptype.PublicOnlineMsgMessage");
        register(CommandConstants.TOK_TO_CLIENT_TIMELY_NOTICE, "httptype.ToClientTimelyNoticeMessage");
        register(CommandConstants.TOK_TIMELY_OPEN_NOTICE, "httptype.TimelyOpenNoticeMessage");
        // 响应包
        register(CommandConstants.TOK_FROM_CLIENT_RESP_MSG, "resp.FromClientMsgRespMessage");
        register(CommandConstants.TOK_FROM_CLIENT_MSG_READED_RESP, "httptype.resp.FromClientMsgReadedResp");
        register(CommandConstants.TOK_TO_CLIENT_MSG_STATUS_RESP_MESSAGE, "httptype.resp.ToClientMsgStatusRespMessage");
        register(CommandConstants.TOK_GROUP_AT_RESP_MESSAGE, "httptype.resp.GroupAtRespMessage");
        register(CommandConstants.TOK_CANCEL_RESP_MESSAGE, "httptype.resp.CancelRespMessage");
        register(CommandConstants.TOK_FROM_CLIENT_QUERY_HISTORY_RESP_MSG, "resp.FromClientQueryHistoryMsgRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_RESP_MSG, "resp.ToClientMsgRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_BIG_BAG_MSG_RESP, "resp.ToClientBigBagMsgRespMessage");
        register(CommandConstants.TOK_RESP_READY, "resp.ReadyRespMessage");
        register(CommandConstants.TOK_GROUP_CREATE_RESP, "resp.GroupCreateRespMessage");
        register(CommandConstants.TOK_GROUP_EXIT_RESP, "resp.GroupExitRespMessage");
        register(CommandConstants.TOK_GROUP_CREATE_V2_RESP, "httptype.resp.GroupCreateVerisonIIResp");
        register(CommandConstants.TOK_GROUP_DETAIL_RESP, "resp.GroupDetailRespMessage");
        register(CommandConstants.TOK_GROUP_DETAIL_VERSION_II_RESP, "httptype.resp.GroupDetailVersionIIResp");
        register(CommandConstants.TOK_GROUP_MASTER_CHANGE_RESP, "httptype.resp.GroupMasterChangeResp");
        register(CommandConstants.TOK_FILE_UPLOAD_RESP, "resp.FileUploadRespMessage");
        register(CommandConstants.TOK_FROM_REQUEST_RESP_FRIEND, "resp.FromRequestFriendRespMessage");
        register(CommandConstants.TOK_TO_REQUEST_RESP_FRIEND, "resp.ToRequestFriendRespMessage");
        register(CommandConstants.TOK_FROM_HANDLE_FRIEND_RESP_REQUEST, "resp.FromHandleFriendRequestRespMessage");
        register(CommandConstants.TOK_FROM_QUERY_FRIEND_RESP, "resp.FromQueryFriendRespMessage");
        register(CommandConstants.TOK_FROM_QUERY_FRIEND_VERSION_II_RESP, "httptype.resp.FromQueryFriendVersionIIResp");
        register(CommandConstants.TOK_SYS_AND_APP_NEWS_RESP, "resp.SysAndAppNewsRespMessage");
        register(CommandConstants.TOK_FROM_CLIENT_DELETE_FRIEND_RESP_MSG, "resp.FromClientDeleteFriendRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_DELETED_FRIEND_RESP_MSG, "resp.ToClientDeletedFriendRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_REQUEST_HANDLED_RESP_MSG, "resp.ToClientRequestHandledRespMessage");
        register(CommandConstants.TOK_GROUP_NAME_MODIFY_RESP_MSG, "resp.GroupNameModifyRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_GROUP_NAME_MODIFIED_RESP_MSG, "resp.ToClientGroupNameModifiedRespMessage");
        register(CommandConstants.TOK_GROUP_USER_NAME_MODIFY_RESP_MSG, "httptype.resp.GroupUserNameModifyResp");
        register(CommandConstants.TOK_OPEN_NOTICE_RESP, "resp.OpenNoticeRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_NOTICE_RESP, "resp.ToClientNoticeRespMessage");
        register(CommandConstants.TOK_PUBLIC_INFO_RESP, "httptype.resp.PublicAttentedInfoRespMessage");
        register(CommandConstants.TOK_PUBLIC_MSG_DETIAL_RESP, "httptype.resp.PublicMsgDetailsRespMessage");
        register(CommandConstants.TOK_CIRCLE_UNREAD_RESP, "httptype.resp.CircleUnReadRespMessage");
        register(CommandConstants.TOK_CIRCLE_MSG_DETAILS_RESP, "httptype.resp.CircleMsgDetialRespMessage");
        register(CommandConstants.TOK_CIRCLE_INFO_RESP, "httptype.resp.CircleInfoRespMessage");
        register(CommandConstants.TOK_PUBLIC_ONLINE_MSG_RESP, "httptype.resp.PublicOnlineMsgRespMessage");
        register(CommandConstants.TOK_TO_CLIENT_TIMELY_NOTICE_RESP, "httptype.resp.ToClientTimelyNoticeRespMessage");
        register(CommandConstants.TOK_TIMELY_OPEN_NOTICE_RESP, "httptype.resp.TimelyOpenNoticeRespMessage");
        register(CommandConstants.TOK_WEB_CHAT_MSG_RESP, "resp.WebChatRespMsg");
        register(CommandConstants.TOK_FROM_WEB_CHAT_MSG_RESP, "resp.FromWebChatRespMsg");
    }

    /**
     * getClass() names the logger after the concrete subclass rather than this base class; each
     * message instance holds its own reference.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * HashMap.put replaces the stored name, so a token registered twice keeps the class given
     * last.
     */
    private static void register(int command, String className) {
        MESSAGE_CLASSES.put(command, MESSAGE_PACKAGE + className);
    }

    /**
     * 消息的命令token, 见CommandConstants; a response is its request token with bit 31 set.
     */
    public abstract int getCommand();

    /**
     * 消息正文
     */
    public abstract byte[] getBytes();

    /**
     * Fills this message from a body written by getBytes and returns it.
     */
    public abstract AbstractMessage valueOf(byte[] body);

    /**
     * Builds the message of the given command from its body. A command with no message class
     * gives null.
     */
    public static AbstractMessage fromBytes(int command, byte[] bytes) {
        // An unknown token gives null rather than an exception, so callers must check the result.
        String className = MESSAGE_CLASSES.get(command);
        if (className == null) {
            return null;
        }
        AbstractMessage message;
        try {
            // Creates a fresh instance on each call, so valueOf always fills a new object. The
            // class needs a no-argument constructor reachable here; a class that cannot be found,
            // reached or built ends up as the IllegalStateException below.
            message = (AbstractMessage) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Shows the token in hex and keeps the reflective failure as the cause.
            throw new IllegalStateException("no message class for command 0x" + Integer.toHexString(command), e);
        }
        // Returns whatever valueOf returns; the subclasses here return the same instance they
        // filled.
        return message.valueOf(bytes);
    }

    /**
     * 数据包太大时拆包
     *
     * A message whose body fits in SPLITED_PART_LENGTH comes back alone. A longer body is cut into
     * SplitedMessage parts (TOK_SPLITED), in order, each naming the original command, the part
     * count and its own index; joining the parts' bytes gives the original body again.
     */
    public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
        // getBytes runs once, so every part comes from one snapshot of the body.
        byte[] bytes = message.getBytes();
        // A body exactly SPLITED_PART_LENGTH long, or an empty one, is still sent whole.
        if (bytes.length <= SPLITED_PART_LENGTH) {
            return new AbstractMessage[] { message };
        }
        // Ceiling division: with parts of 1000 bytes, a 2500-byte body gives (2500 + 999) / 1000 =
        // 3 parts.
        int partCount = (bytes.length + SPLITED_PART_LENGTH - 1) / SPLITED_PART_LENGTH;
        AbstractMessage[] parts = new AbstractMessage[partCount];
        for (int i = 0; i < partCount; i++) {
            int from = i * SPLITED_PART_LENGTH;
            // The last part takes what is left; in that example the parts cover bytes 0–999,
            // 1000–1999 and 2000–2499.
            int to = Math.min(from + SPLITED_PART_LENGTH, bytes.length);
            // Each part copies its own range and carries the original command, the part count and
            // its zero-based index.
            parts[i] = new SplitedMessage(message.getCommand(), partCount, i, Arrays.copyOfRange(bytes, from, to));
        }
        return parts;
    }
}
