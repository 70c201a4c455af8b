/* Stand-in for the school's IM ("weixin") server that the app's socket client (socket.MsgClient) logs in to:
 * a small working replacement built on the project's own wpcf WpcfServer, with a handler that checks logins
 * (token = MD5 of the user id) against the stand-in school server's users and routes the
 * net.quatenex.weixinserver payloads (chat, friends, groups, read receipts, httptype requests, followed public
 * accounts and their messages); it tells users of what the school server's store gets for them (unit notices,
 * transcripts, class circle posts, system notices) and answers for their system and application notices. */
package com.selmelia.jalvilio.standin.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.WpcfServer;
import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.standin.server.SchoolServer;
import com.selmelia.jalvilio.standin.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.SysAndAppNewsMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.HttpTypeRequest;
import net.quatenex.weixinserver.message.common.HttpTypeResponse;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.httptype.CircleMsgDetialMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.GroupMasterChange;
import net.quatenex.weixinserver.message.httptype.GroupUserNameModify;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.ToClientMsgStatusMessage;
import net.quatenex.weixinserver.message.httptype.resp.FromClientMsgReadedResp;
import net.quatenex.weixinserver.message.httptype.resp.FromQueryFriendVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupMasterChangeResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupUserNameModifyResp;
import net.quatenex.weixinserver.message.httptype.resp.PublicAttentedInfoRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;
import net.quatenex.weixinserver.message.resp.SysAndAppNewsRespMessage;
import net.quatenex.weixinserver.util.CommandConstants;

import org.apache.mina.core.session.IoSession;

/**
 * The stand-in IM server. It keeps its data in a school server {@link Store}: users ({@code users}), friends
 * ({@code friends}: userId, friendId), groups ({@code groups}: id, name, ownerId, memberIds, brief, plus
 * memberNames, memberNamesTime and icon), friend requests ({@code friendRequests}) and the school server's public accounts
 * ({@code publicAccounts}, {@code publicMsgs}, {@code publicFollows}: userId, publicId, time, plus ackTime, the
 * newest message time the client confirmed); messages for users that are offline wait in memory until the
 * user's client says it is ready (LoginReady), which also brings the followed accounts' messages since then. A
 * unit notice sent, a transcript sent, a class circle post and a system notice in the store go to their receivers
 * as a {@link ToClientNoticeMessage} for a row of the app's message list; the system and application notices
 * ({@code noticeCategories}, {@code systemNotices}) are answered to SysAndAppNews.
 * <p>
 * Settings (system properties): {@code im.port} (default 8781), {@code school.data} (the school server's
 * data file), {@code im.school.port} (when set, the school server is started on the same store).
 * wpcf.conf names Redis on 127.0.0.1:6379, which must be running.
 */
public class ImServer implements WpcfServerHandler {

    public static final int DEFAULT_PORT = 8781;

    /** Stands for a member hash where the reply has no group (ids and hashes are 32 characters on the wire). */
    private static final String NO_HASH = "00000000000000000000000000000000";

    private static final String DEFAULT_DATA = "stubs/com/selmelia/jalvilio/standin/server/school-data.json";

    /** Row types of the app's message list (its NewMsgTypeEnum), the noticeType of a ToClientNoticeMessage. */
    static final int BANJIQUAN = 0;
    static final int REPORT = 3;
    static final int NOTICE = 6;
    static final int SYS_NOTICE = 8;
    static final int APP_NOTICE = 9;
    /** The noticeType of a learning circle share's unread comments and praises, to its author (no row of the list). */
    static final int LEARNING = 7;

    private final Store store;
    private volatile WpcfServer server;

    /** Pushes waiting for a user to come online: {messageId, command, body}. */
    private final Map<String, List<Object[]>> offline = new ConcurrentHashMap<String, List<Object[]>>();

    /** Split packages being joined, by login and message id. */
    private final Map<String, SplitedMessage[]> parts = new ConcurrentHashMap<String, SplitedMessage[]>();

    /** Sender of each delivered chat message (for read receipts). */
    private final Map<String, String> senders = new ConcurrentHashMap<String, String>();

    public ImServer(Store store) {
        this.store = store;
        store.addChangeListener(this::storeChanged);
    }

    /** Starts the wpcf server on 127.0.0.1:port with this handler. */
    public static ImServer start(Store store, int port) {
        ImServer im = new ImServer(store);
        im.server = new WpcfServer("weixin", port, im, 4);
        return im;
    }

    /**
     * Stops the server as its process's end would: the framework's close only unbinds and leaves the cluster
     * dispatcher running, which would keep this server listed in Redis and have every later server (and this one)
     * call the others for good; its Redis pool goes, so it stops, and its listing lapses.
     */
    public void stop() {
        if (server != null) {
            server.close();
            try {
                java.lang.reflect.Field core = WpcfServer.class.getDeclaredField("wpcfpServer");
                core.setAccessible(true);
                Object wpcfp = core.get(server);
                java.lang.reflect.Field dispatcher = wpcfp.getClass().getDeclaredField("dispatcher");
                dispatcher.setAccessible(true);
                ((com.selmelia.base.wpcf.distributed.DistributedDispatcher) dispatcher.get(wpcfp)).destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Store store() {
        return store;
    }

    /** Whether the user's client is logged in now. */
    public boolean isOnline(String userId) {
        return server != null && server.isUserOnline(userId);
    }

    public static void main(String[] args) throws IOException {
        Store store = new Store(loadData());
        int port = Integer.getInteger("im.port", DEFAULT_PORT);
        start(store, port);
        System.out.println("IM server on 127.0.0.1:" + port + " (" + store.table("users").size() + " users)");
        Integer schoolPort = Integer.getInteger("im.school.port");
        if (schoolPort != null) {
            SchoolServer school = new SchoolServer(store);
            school.listen(schoolPort);
            System.out.println("school server on " + school.baseUrl());
        }
    }

    /** The school server's data file: {@code school.data}, else its default path, else the class path. */
    static String loadData() throws IOException {
        File f = new File(System.getProperty("school.data", DEFAULT_DATA));
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = SchoolServer.class.getResourceAsStream("school-data.json")) {
            if (in == null) {
                throw new IOException("school data file not found: " + f.getAbsolutePath());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- logins --------------------------------------------------------------------------------

    public String getUserPassword(String loginName, byte[] extendedInformation) {
        // only token logins are accepted
        return null;
    }

    public boolean verifyToken(String loginName, String token, byte[] extendedInformation) {
        return store.userById(loginName) != null && md5(loginName).equalsIgnoreCase(token);
    }

    public void onUserSessionClosed(String clientLoginName) {
    }

    public void messageResponsed(String loginName, String messageId, int command, byte[] body) {
        // acknowledgements of pushes (ToClientMsgResp ...): only the public accounts' messages keep one
        if (command == CommandConstants.TOK_PUBLIC_MSG_DETIAL_RESP) {
            acknowledge(loginName, ((HttpTypeResponse) AbstractMessage.fromBytes(command, body)).getReturnJson());
        }
    }

    // ---- routing -------------------------------------------------------------------------------

    public void receivedMessage(IoSession session, String loginName, String messageId, int command, byte[] body) {
        AbstractMessage message = AbstractMessage.fromBytes(command, body);
        if (message instanceof SplitedMessage) {
            message = join(loginName + "/" + messageId, (SplitedMessage) message);
            if (message == null) {
                return;
            }
        }
        if (message == null) {
            return;
        }
        AbstractMessage resp = handle(loginName, messageId, message);
        if (resp != null) {
            reply(loginName, messageId, resp);
        }
    }

    private AbstractMessage join(String key, SplitedMessage part) {
        SplitedMessage[] got = parts.get(key);
        if (got == null || got.length != part.getPartCount()) {
            got = new SplitedMessage[part.getPartCount()];
            parts.put(key, got);
        }
        got[part.getPartIndex()] = part;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (SplitedMessage p : got) {
            if (p == null) {
                return null;
            }
            out.write(p.getPartBytes(), 0, p.getPartBytes().length);
        }
        parts.remove(key);
        return AbstractMessage.fromBytes(part.getMsgCommand(), out.toByteArray());
    }

    /** Handles one request; returns the response for the sender or null. */
    AbstractMessage handle(String login, String messageId, AbstractMessage m) {
        switch (m.getCommand()) {
            case CommandConstants.TOK_LOGIN_READY:
            case CommandConstants.TOK_READY:
                deliverOffline(login);
                pushPublicMsgs(login);
                pushCircleMsgs(login);
                return null;
            case CommandConstants.TOK_FROM_CLIENT_MSG:
                return chat(login, messageId, (FromClientMsgMessage) m);
            case CommandConstants.TOK_FROM_CLIENT_MSG_READED:
                return readed(login, json(m));
            case CommandConstants.TOK_FROM_REQUEST_FRIEND:
                return requestFriend(login, (FromRequestFriendMessage) m);
            case CommandConstants.TOK_FROM_HANDLE_FRIEND_REQUEST:
                return handleRequest(login, (FromHandleFriendRequestMessage) m);
            case CommandConstants.TOK_FROM_QUERY_FRIEND_VERSION_II:
                return new FromQueryFriendVersionIIResp(friendQuery(login, json(m)).toJSONString());
            case CommandConstants.TOK_FROM_QUERY_FRIEND:
                return friendList(login, ((FromQueryFriendMessage) m).getFriendHash());
            case CommandConstants.TOK_FROM_CLIENT_DELETE_FRIEND_MSG:
                return deleteFriend(login, ((FromClientDeleteFriendMessage) m).getFriendUserId());
            case CommandConstants.TOK_GROUP_CREATE:
                return createGroup(login, (GroupCreateMessage) m);
            case CommandConstants.TOK_GROUP_EXIT:
                return exitGroup(login, ((GroupExitMessage) m).getGroupId(), ((GroupExitMessage) m).getUserId());
            case CommandConstants.TOK_GROUP_NAME_MODIFY_MSG:
                return renameGroup(login, (GroupNameModifyMessage) m);
            case CommandConstants.TOK_GROUP_USER_NAME_MODIFY_MSG:
                return new GroupUserNameModifyResp(memberNickname(login, json(m)).toJSONString());
            case CommandConstants.TOK_GROUP_MASTER_CHANGE:
                return new GroupMasterChangeResp(masterChange(login, json(m)).toJSONString());
            case CommandConstants.TOK_SYS_AND_APP_NEWS:
                return new SysAndAppNewsRespMessage(news(login, (SysAndAppNewsMessage) m).toJSONString());
            case CommandConstants.TOK_PUBLIC_INFO:
                return new PublicAttentedInfoRespMessage(followed(login, json(m).getString("ver")).toJSONString());
            case CommandConstants.TOK_GROUP_DETAIL_VERSION_II:
                return new GroupDetailVersionIIResp(groupDetail(login, json(m)).toJSONString());
            default:
                return null;
        }
    }

    private static JSONObject json(AbstractMessage m) {
        String s = ((HttpTypeRequest) m).getParamsJson();
        JSONObject o = s == null ? null : JSON.parseObject(s);
        return o == null ? new JSONObject() : o;
    }

    /** Chat to a user or a group; the sender gets the receive time. */
    private AbstractMessage chat(String from, String messageId, FromClientMsgMessage m) {
        Date now = new Date();
        ToType toType = m.getToType();
        if (toType == ToType.GROUP) {
            JSONObject group = group(m.getToId());
            if (group == null || !members(group).contains(from)) {
                return new FromClientMsgRespMessage(messageId, new Date(0), (short) 0);
            }
            for (String member : members(group)) {
                if (!member.equals(from)) {
                    ToClientMsgMessage out = toClient(from, ToType.GROUP.getValue(), group, m.getMsgType().getValue(),
                            m.getContent(), m.getFileFormat(), m.getStoreType(), now, messageId);
                    out.setExt(m.getExt());
                    push(member, out);
                }
            }
        } else {
            if (store.userById(m.getToId()) == null) {
                return new FromClientMsgRespMessage(messageId, new Date(0), (short) 0);
            }
            ToClientMsgMessage out = new ToClientMsgMessage(from, ToType.USER.getValue(), "", "", "",
                    m.getMsgType().getValue(), m.getContent(), m.getFileFormat(), m.getStoreType(), now, messageId);
            out.setExt(m.getExt());
            push(m.getToId(), out);
        }
        senders.put(messageId, from);
        return new FromClientMsgRespMessage(messageId, now, (short) 0);
    }

    /** Read receipts: the senders of the read messages are told which ones. */
    private AbstractMessage readed(String reader, JSONObject params) {
        int isRead = params.getIntValue("isRead");
        JSONArray ids = params.getJSONArray("msgIds");
        Map<String, JSONArray> bySender = new ConcurrentHashMap<String, JSONArray>();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                String sender = senders.get(ids.getString(i));
                if (sender != null && !sender.equals(reader)) {
                    bySender.computeIfAbsent(sender, k -> new JSONArray()).add(ids.getString(i));
                }
            }
        }
        for (Map.Entry<String, JSONArray> e : bySender.entrySet()) {
            JSONObject status = new JSONObject();
            status.put("isRead", isRead);
            status.put("msgIds", e.getValue());
            status.put("userId", reader);
            push(e.getKey(), new ToClientMsgStatusMessage(status.toJSONString()));
        }
        JSONObject result = new JSONObject();
        result.put("success", 1);
        result.put("isRead", isRead);
        result.put("userId", params.getString("userId"));
        return new FromClientMsgReadedResp(result.toJSONString());
    }

    // ---- friends -------------------------------------------------------------------------------

    private boolean areFriends(String a, String b) {
        synchronized (store) {
            for (JSONObject row : store.where("friends", "userId", a)) {
                if (b.equals(row.getString("friendId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's friends, sorted by id */
    private TreeSet<String> friendIds(String userId) {
        TreeSet<String> ids = new TreeSet<String>();
        synchronized (store) {
            for (JSONObject row : store.where("friends", "userId", userId)) {
                ids.add(row.getString("friendId"));
            }
        }
        return ids;
    }

    /** The friend hash: MD5 of the sorted friend ids joined, as the app's FriendDaoAdapter makes it from its rows. */
    static String friendHash(TreeSet<String> ids) {
        return md5(String.join("", ids));
    }

    /**
     * friendHash, remarkUpdateTime: whether the friend list differs from the client's hash (isHashUpdate), and the
     * remark names the user gave friends that changed after that time (the school server's remarks table).
     */
    private JSONObject friendQuery(String login, JSONObject params) {
        TreeSet<String> ids = friendIds(login);
        JSONArray remarks = new JSONArray();
        synchronized (store) {
            for (JSONObject row : store.where("remarks", "userId", login)) {
                if (ids.contains(row.getString("remarkedId"))
                        && row.getLongValue("modifyTime") > params.getLongValue("remarkUpdateTime")) {
                    JSONObject o = new JSONObject();
                    o.put("friendUserId", row.getString("remarkedId"));
                    o.put("remark", row.getString("remark"));
                    remarks.add(o);
                }
            }
        }
        JSONObject r = result(1, "");
        r.put("isHashUpdate", friendHash(ids).equals(params.getString("friendHash")) ? 0 : 1);
        r.put("isRemarkUpdate", remarks.isEmpty() ? 0 : 1);
        r.put("remarks", remarks);
        return r;
    }

    /** The whole friend list with its hash, when the client's hash is not that hash */
    private AbstractMessage friendList(String login, String clientHash) {
        TreeSet<String> ids = friendIds(login);
        FromQueryFriendRespMessage r = new FromQueryFriendRespMessage();
        if (!friendHash(ids).equals(clientHash)) {
            r.setIsNeedUpdateFriend((short) 1);
            r.setUserId(login);
            r.setFriendUserIdList(new ArrayList<String>(ids));
            r.setFriendHash(friendHash(ids));
        }
        return r;
    }

    private AbstractMessage requestFriend(String login, FromRequestFriendMessage m) {
        String to = m.getToUserId();
        if (!login.equals(m.getFromUserId()) || to == null || login.equals(to) || store.userById(to) == null) {
            return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_FAIL);
        }
        if (areFriends(login, to)) {
            return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_FAIL2);
        }
        JSONObject row;
        synchronized (store) {
            row = pendingRequest(to, login);
            if (row == null) {
                row = new JSONObject();
                row.put("id", UUIDUtils.createId());
                row.put("userId", to);
                row.put("fromUserId", login);
                store.insert("friendRequests", row);
            }
            row.put("verifyMessage", m.getVerifyMessage());
            row.put("state", FriendRequestStateType.WAIT4HANDLE.getValue());
            row.put("createTime", System.currentTimeMillis());
        }
        push(to, new ToRequestFriendMessage(row.getString("id"), to, login, new Date(row.getLongValue("createTime")),
                m.getVerifyMessage()));
        return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_SUCCESS);
    }

    private JSONObject pendingRequest(String to, String from) {
        for (JSONObject r : store.where("friendRequests", "userId", to)) {
            if (from.equals(r.getString("fromUserId"))) {
                return r;
            }
        }
        return null;
    }

    /** The receiver of a request (userId) agrees or refuses the request of fromUserId. */
    private AbstractMessage handleRequest(String login, FromHandleFriendRequestMessage m) {
        String requester = m.getFromUserId();
        JSONObject row;
        synchronized (store) {
            row = login.equals(m.getUserId()) ? pendingRequest(login, requester) : null;
            if (row == null || row.getIntValue("state") != FriendRequestStateType.WAIT4HANDLE.getValue()) {
                return new FromHandleFriendRequestRespMessage(FromHandleFriendRequestRespMessage.TYPE_FAIL);
            }
            row.put("state", m.getHandleCode());
            if (m.getHandleCode() == FriendRequestStateType.AGREE.getValue() && !areFriends(login, requester)) {
                long now = System.currentTimeMillis();
                store.insert("friends", friendRow(login, requester, now));
                store.insert("friends", friendRow(requester, login, now));
            }
        }
        push(requester, new ToClientRequestHandledMessage(login, m.getHandleCode()));
        return new FromHandleFriendRequestRespMessage(FromHandleFriendRequestRespMessage.TYPE_SUCCESS);
    }

    private static JSONObject friendRow(String userId, String friendId, long time) {
        JSONObject row = new JSONObject();
        row.put("userId", userId);
        row.put("friendId", friendId);
        row.put("createTime", time);
        return row;
    }

    private AbstractMessage deleteFriend(String login, String friendId) {
        boolean removed = false;
        synchronized (store) {
            List<JSONObject> friends = store.table("friends");
            for (java.util.Iterator<JSONObject> it = friends.iterator(); it.hasNext(); ) {
                JSONObject row = it.next();
                String u = row.getString("userId");
                String f = row.getString("friendId");
                if ((login.equals(u) && friendId.equals(f)) || (friendId.equals(u) && login.equals(f))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (!removed) {
            return new FromClientDeleteFriendRespMessage(FromClientDeleteFriendRespMessage.TYPE_FAIL);
        }
        push(friendId, new ToClientDeletedFriendMessage(login));
        return new FromClientDeleteFriendRespMessage(FromClientDeleteFriendRespMessage.TYPE_SUCCESS);
    }

    // ---- groups --------------------------------------------------------------------------------

    private JSONObject group(String groupId) {
        return groupId == null ? null : store.first("groups", "id", groupId);
    }

    private static List<String> members(JSONObject group) {
        JSONArray ids = group.getJSONArray("memberIds");
        return ids == null ? new ArrayList<String>() : ids.toJavaList(String.class);
    }

    /** The member hash: MD5 of the sorted member ids, so it changes whenever the members do. */
    static String memberHash(JSONObject group) {
        return md5(String.join(",", new TreeSet<String>(members(group))));
    }

    private String name(String userId) {
        JSONObject u = store.userById(userId);
        return u == null ? userId : u.getString("nickName");
    }

    private ToClientMsgMessage toClient(String from, int toType, JSONObject group, int msgType, byte[] content,
            String fileFormat, int storeType, Date time, String msgId) {
        return new ToClientMsgMessage(from, toType, group.getString("id"), memberHash(group), group.getString("name"),
                msgType, content, fileFormat, storeType, time, msgId);
    }

    /** A notice line in the group's conversation, sent to the given members. */
    private void groupNotice(JSONObject group, String from, String text, List<String> to) {
        Date now = new Date();
        for (String member : to) {
            push(member, toClient(from, ToType.GROUP.getValue(), group, MsgType.NOTICE.getValue(),
                    text.getBytes(StandardCharsets.UTF_8), "", StoreTypeEnum.CLOUD.getValue(), now, UUIDUtils.createId()));
        }
    }

    private AbstractMessage createGroup(String login, GroupCreateMessage m) {
        JSONObject group;
        List<String> added = new ArrayList<String>();
        synchronized (store) {
            // a new group carries its creator in place of the id; the server gives the id
            group = m.isNew() ? null : group(m.getGroupId());
            if (m.isNew()) {
                if (!login.equals(m.getCreatorId())) {
                    return new GroupCreateRespMessage(false, null, null, "");
                }
                group = new JSONObject();
                group.put("id", UUIDUtils.createId());
                group.put("ownerId", login);
                group.put("memberIds", new JSONArray());
                group.put("memberNames", new JSONObject());
                group.put("brief", "");
                group.put("icon", "");
                group.put("createTime", System.currentTimeMillis());
                group.getJSONArray("memberIds").add(login);
            } else if (group == null || !members(group).contains(login)) {
                return new GroupCreateRespMessage(false, null, null, "");
            }
            JSONArray ids = group.getJSONArray("memberIds");
            for (String id : m.getMemberUserIds()) {
                if (store.userById(id) != null && !ids.contains(id)) {
                    ids.add(id);
                    added.add(id);
                }
            }
            if (m.isNew()) {
                String name = m.getGroupName();
                if (name == null || name.trim().isEmpty()) {
                    List<String> names = new ArrayList<String>();
                    for (String id : members(group)) {
                        names.add(name(id));
                    }
                    name = String.join("、", names);
                }
                group.put("name", name);
                store.insert("groups", group);
            }
        }
        String text = name(login) + "邀请" + joinNames(added) + "加入了群聊";
        groupNotice(group, login, text, others(group, login));
        return new GroupCreateRespMessage(true, group.getString("id"), memberHash(group), group.getString("icon"));
    }

    private String joinNames(List<String> ids) {
        List<String> names = new ArrayList<String>();
        for (String id : ids) {
            names.add(name(id));
        }
        return String.join("、", names);
    }

    private static List<String> others(JSONObject group, String login) {
        List<String> out = members(group);
        out.remove(login);
        return out;
    }

    /** A member leaves (userId is the login), or the owner removes userId, who is told with the members who stay. */
    private AbstractMessage exitGroup(String login, String groupId, String userId) {
        JSONObject group;
        String notice;
        synchronized (store) {
            group = group(groupId);
            boolean self = login.equals(userId);
            if (group == null || !members(group).contains(userId)
                    || (!self && !login.equals(group.getString("ownerId")))) {
                return new GroupExitRespMessage(false, groupId, userId, group == null ? NO_HASH : memberHash(group), "");
            }
            group.getJSONArray("memberIds").remove(userId);
            JSONObject names = group.getJSONObject("memberNames");
            if (names != null) {
                names.remove(userId);
            }
            List<String> left = members(group);
            if (left.isEmpty()) {
                store.remove("groups", "id", groupId);
            } else if (userId.equals(group.getString("ownerId"))) {
                group.put("ownerId", left.get(0));
            }
            notice = self ? name(userId) + "退出了群聊" : name(login) + "将" + name(userId) + "移出了群聊";
        }
        List<String> told = others(group, login);
        if (!login.equals(userId)) {
            told.add(userId);
        }
        groupNotice(group, login, notice, told);
        return new GroupExitRespMessage(true, groupId, userId, memberHash(group), group.getString("icon"));
    }

    private AbstractMessage renameGroup(String login, GroupNameModifyMessage m) {
        JSONObject group;
        synchronized (store) {
            group = group(m.getGroupId());
            String name = m.getGroupName() == null ? "" : m.getGroupName().trim();
            if (group == null || !members(group).contains(login) || name.isEmpty()) {
                return new GroupNameModifyRespMessage(false, m.getGroupId());
            }
            group.put("name", name);
        }
        for (String member : others(group, login)) {
            push(member, new ToClientGroupNameModifiedMessage(group.getString("id"), group.getString("name")));
        }
        groupNotice(group, login, name(login) + "修改群名为“" + group.getString("name") + "”", others(group, login));
        return new GroupNameModifyRespMessage(true, group.getString("id"));
    }

    private JSONObject memberNickname(String login, JSONObject params) {
        synchronized (store) {
            JSONObject group = group(params.getString("groupId"));
            if (group == null || !members(group).contains(login)) {
                return result(0, "不在该群中");
            }
            String remark = params.getString("remarkName");
            if (remark != null && remark.length() > 20) {
                return result(0, "群昵称不能超过20个字符");
            }
            JSONObject names = group.getJSONObject("memberNames");
            if (names == null) {
                names = new JSONObject();
                group.put("memberNames", names);
            }
            names.put(login, remark == null ? "" : remark);
            group.put("memberNamesTime", System.currentTimeMillis());
        }
        return result(1, "修改成功");
    }

    private JSONObject masterChange(String login, JSONObject params) {
        JSONObject group;
        String target = params.getString("targetId");
        synchronized (store) {
            group = group(params.getString("groupId"));
            if (group == null || !login.equals(group.getString("ownerId"))) {
                return result(0, "只有群主可以转让群主");
            }
            if (target == null || !members(group).contains(target)) {
                return result(0, "新群主不在群中");
            }
            group.put("ownerId", target);
        }
        groupNotice(group, login, name(target) + "已成为新群主", others(group, login));
        JSONObject r = result(1, "转让成功");
        r.put("groupId", group.getString("id"));
        r.put("masterId", target);
        return r;
    }

    /**
     * A member asks for the group (groupId) with the member hash it holds (memberHash) and the time of the member
     * nicknames it holds (lastUpdateTime): the members come when the hash differs, the nicknames when they are newer
     * or the members come.
     */
    private JSONObject groupDetail(String login, JSONObject params) {
        synchronized (store) {
            JSONObject group = group(params.getString("groupId"));
            if (group == null || !members(group).contains(login)) {
                return result(0, "群不存在或已退出");
            }
            JSONObject r = result(1, "");
            r.put("groupName", group.getString("name"));
            r.put("createId", group.getString("ownerId"));
            // the groups here are of the new version: brief, owner transfer and member nicknames
            r.put("isHigher", 1);
            r.put("icon", group.getString("icon"));
            r.put("summary", group.getString("brief"));
            String hash = memberHash(group);
            boolean hashUpdate = !hash.equals(params.getString("memberHash"));
            r.put("isHashUpdate", hashUpdate ? 1 : 0);
            r.put("memberHash", hash);
            r.put("memberIds", members(group));
            long namesTime = group.getLongValue("memberNamesTime");
            JSONObject names = group.getJSONObject("memberNames");
            if (names != null && (hashUpdate || namesTime > params.getLongValue("lastUpdateTime"))) {
                JSONArray list = new JSONArray();
                for (String id : names.keySet()) {
                    JSONObject m = new JSONObject();
                    m.put("userId", id);
                    m.put("remarkName", names.getString(id));
                    list.add(m);
                }
                r.put("isRemarkUpdate", 1);
                r.put("memberRemarkName", list);
            }
            r.put("lastUpdateTime", namesTime);
            return r;
        }
    }

    private static JSONObject result(int success, String message) {
        JSONObject r = new JSONObject();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    // ---- notices of the school server ----------------------------------------------------------

    /**
     * A unit notice sent: its receivers' school notice row (the school); a transcript sent: the row of the
     * transcripts of each parent of the class's students (the child); a class circle post: the class row of the
     * class's other members; a comment on or praise of a class circle post: its author (the class, with the post's
     * topId); a comment on or praise of a learning circle share: its author (the unread count, the newest one's
     * head image); a system notice (a category of superType 1 system, 2 application): its receiver, who
     * asks for the notices again; a circle message (a comment, reply or praise of a circle topic): its user when
     * online, else with the others at LoginReady.
     */
    private void storeChanged(String table, JSONObject row) {
        if ("notices".equals(table) && "sent".equals(row.getString("status"))) {
            JSONObject school = store.first("schools", "id", row.getString("schoolId"));
            String text = has(row, "picUrl") ? "[图片]" : has(row, "sounds") ? "[语音]" : row.getString("content");
            for (String to : row.getJSONArray("receiverIds").toJavaList(String.class)) {
                pushNotice(to, NOTICE, row.getString("schoolId"), school == null ? "" : school.getString("name"), text,
                        row.getLongValue("sendTime"));
            }
        } else if ("exams".equals(table) && row.getIntValue("state") == 2) {
            for (JSONObject m : store.where("classMembers", "classId", row.getString("classId"))) {
                if (m.getIntValue("memberType") != 1) {
                    continue;
                }
                String child = m.getString("userId");
                for (JSONObject u : store.table("users")) {
                    JSONArray children = u.getJSONArray("childIds");
                    if (children != null && children.contains(child)) {
                        pushNotice(u.getString("userId"), REPORT, child, "成绩单",
                                name(child) + "：" + row.getString("name"), row.getLongValue("sendTime"));
                    }
                }
            }
        } else if ("classShares".equals(table) && row.getLongValue("sendTime") <= System.currentTimeMillis()) {
            JSONObject clazz = store.first("classes", "id", row.getString("groupId"));
            String text = row.getString("realName") + ":"
                    + (has(row, "pics") ? "[图片]" : has(row, "sounds") ? "[语音]" : row.getString("words"));
            for (JSONObject m : store.where("classMembers", "classId", row.getString("groupId"))) {
                if (!m.getString("userId").equals(row.getString("userId"))) {
                    pushNotice(m.getString("userId"), BANJIQUAN, row.getString("groupId"),
                            clazz == null ? "" : clazz.getString("name"), text, row.getLongValue("sendTime"));
                }
            }
        } else if ("classShareComments".equals(table) || "classSharePraises".equals(table)) {
            JSONObject share = store.first("classShares", "id", row.getString("topId"));
            if (share != null && !share.getString("userId").equals(row.getString("userId"))) {
                JSONObject clazz = store.first("classes", "id", share.getString("groupId"));
                String text = row.getString("realName") + ":" + ("classSharePraises".equals(table) ? "赞了你"
                        : has(row, "sounds") ? "[语音]" : row.getString("words"));
                pushNotice(share.getString("userId"), BANJIQUAN, share.getString("groupId"),
                        clazz == null ? "" : clazz.getString("name"), text, row.getLongValue("creationTime"),
                        share.getString("id"));
            }
        } else if ("learningMessages".equals(table)) {
            ToClientNoticeMessage m = new ToClientNoticeMessage(LEARNING, null, null);
            m.setExt(row.toJSONString());
            push(row.getString("userId"), m);
        } else if ("systemNotices".equals(table)) {
            JSONObject category = store.first("noticeCategories", "id", row.getString("categoryId"));
            if (category != null) {
                int type = category.getIntValue("superType") == 1 ? SYS_NOTICE : APP_NOTICE;
                push(row.getString("userId"), new ToClientNoticeMessage(type, null, category.getString("name")));
            }
        } else if ("circleMessages".equals(table) && server.isUserOnline(row.getString("owerUserId"))) {
            push(row.getString("owerUserId"), new CircleUnReadMessage(row.toJSONString()));
            row.put("sent", true);
        }
    }

    private static boolean has(JSONObject row, String field) {
        String v = row.getString(field);
        return v != null && !v.isEmpty();
    }

    private void pushNotice(String userId, int type, String contentId, String title, String text, long time) {
        pushNotice(userId, type, contentId, title, text, time, null);
    }

    /**
     * The row's id, title and time go in the ext ({contentId, title, time}, with topId, the post commented on or
     * praised, when given), its text is the prompt.
     */
    private void pushNotice(String userId, int type, String contentId, String title, String text, long time,
            String topId) {
        ToClientNoticeMessage m = new ToClientNoticeMessage(type, null, text);
        JSONObject ext = new JSONObject();
        if (topId != null) {
            ext.put("topId", topId);
        }
        ext.put("contentId", contentId);
        ext.put("title", title);
        ext.put("time", time);
        m.setExt(ext.toJSONString());
        push(userId, m);
    }

    // ---- system and application notices --------------------------------------------------------

    /**
     * The user's system notices (categories of superType 1) and application notices (2), as "sys" and "app": the
     * kind's version (of its categories), its categories (id, name, iconUrl) when the client keeps another version,
     * msgs (each category with notices for the user: id, msgUnread, lastMsg, lastMsgTime) and big (the kind's last
     * notice: lastMsg, lastMsgTime).
     */
    private JSONObject news(String login, SysAndAppNewsMessage m) {
        JSONObject reply = new JSONObject();
        synchronized (store) {
            for (int superType = 1; superType <= 2; superType++) {
                JSONArray categories = new JSONArray();
                JSONArray msgs = new JSONArray();
                JSONObject big = null;
                for (JSONObject c : store.where("noticeCategories", "superType", superType)) {
                    JSONObject category = new JSONObject();
                    category.put("id", c.getString("id"));
                    category.put("name", c.getString("name"));
                    category.put("iconUrl", c.getString("iconUrl"));
                    categories.add(category);
                    JSONObject last = null;
                    int unread = 0;
                    for (JSONObject n : store.where("systemNotices", "categoryId", c.getString("id"))) {
                        if (login.equals(n.getString("userId"))) {
                            unread += n.getBooleanValue("readed") ? 0 : 1;
                            last = last != null && last.getLongValue("creationTime") > n.getLongValue("creationTime")
                                    ? last : n;
                        }
                    }
                    if (last != null) {
                        JSONObject msg = new JSONObject();
                        msg.put("id", c.getString("id"));
                        msg.put("msgUnread", unread);
                        msg.put("lastMsg", noticeText(last));
                        msg.put("lastMsgTime", last.getLongValue("creationTime"));
                        msgs.add(msg);
                        big = big != null && big.getLongValue("lastMsgTime") > msg.getLongValue("lastMsgTime") ? big
                                : msg;
                    }
                }
                long version = categories.toJSONString().hashCode();
                long known = superType == 1 ? m.getSysVersion() : m.getAppVersion();
                JSONObject kind = new JSONObject();
                kind.put("version", version);
                if (known != version) {
                    kind.put("categories", categories);
                }
                kind.put("msgs", msgs);
                kind.put("big", big);
                reply.put(superType == 1 ? "sys" : "app", kind);
            }
        }
        return reply;
    }

    /** A system notice's text: its content, or its template (contentModel = the template's type) filled in. */
    private String noticeText(JSONObject notice) {
        JSONObject content = notice.getJSONObject("content");
        if (content.getIntValue("contentModel") == 0) {
            return content.getString("content");
        }
        JSONObject template = store.first("noticeTemplates", "type", content.getIntValue("contentModel"));
        String text = template == null ? "" : template.getString("content").replace("$_$&_&$_$", " ");
        JSONObject remark = content.getJSONObject("remark");
        JSONObject values = remark == null ? null : remark.getJSONObject("replaceList");
        if (values != null) {
            for (String key : values.keySet()) {
                text = text.replace(key, values.getString(key));
            }
        }
        return text;
    }

    // ---- public accounts -----------------------------------------------------------------------

    /** The accounts the user follows; the list only when its version (MD5 of the sorted ids) is not ver. */
    private JSONObject followed(String login, String ver) {
        JSONObject r = new JSONObject();
        List<JSONObject> accounts = new ArrayList<JSONObject>();
        TreeSet<String> ids = new TreeSet<String>();
        synchronized (store) {
            for (JSONObject f : store.where("publicFollows", "userId", login)) {
                JSONObject p = store.first("publicAccounts", "id", f.get("publicId"));
                if (p != null) {
                    accounts.add(p);
                    ids.add(p.getString("id"));
                }
            }
        }
        String version = md5(String.join(",", ids));
        r.put("ver", version);
        if (!version.equals(ver)) {
            JSONArray lists = new JSONArray();
            for (JSONObject p : accounts) {
                JSONObject o = new JSONObject();
                o.put("id", p.getString("id"));
                o.put("name", p.getString("name"));
                o.put("iconUrl", p.getString("iconUrl"));
                o.put("publicCode", p.getString("publicCode"));
                o.put("cancelEnable", p.getBooleanValue("cancelEnable") ? 1 : 0);
                o.put("publicType", p.getIntValue("publicType"));
                o.put("isShowInfo", p.getIntValue("isShowInfo"));
                o.put("isShowAttention", p.getIntValue("isShowAttention"));
                lists.add(o);
            }
            r.put("lists", lists);
        }
        return r;
    }

    /** The followed accounts' messages after the last acknowledged one (or the follow), newest first. */
    private void pushPublicMsgs(String login) {
        List<JSONObject> msgs = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject f : store.where("publicFollows", "userId", login)) {
                long since = f.containsKey("ackTime") ? f.getLongValue("ackTime") : f.getLongValue("time");
                for (JSONObject pm : store.where("publicMsgs", "publicId", f.get("publicId"))) {
                    if (pm.getLongValue("createTime") > since) {
                        JSONObject o = pm.clone();
                        o.put("creationTime", pm.getLongValue("createTime"));
                        msgs.add(o);
                    }
                }
            }
        }
        if (!msgs.isEmpty()) {
            msgs.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("creationTime")).reversed());
            push(login, new PublicMsgDetailsMessage(JSON.toJSONString(msgs)));
        }
    }

    /** The circle messages (comments, replies, praises) that came for the user while it was offline, in one list */
    private void pushCircleMsgs(String login) {
        JSONArray msgs = new JSONArray();
        synchronized (store) {
            for (JSONObject m : store.where("circleMessages", "owerUserId", login)) {
                if (!m.getBooleanValue("sent")) {
                    msgs.add(m.clone());
                    m.put("sent", true);
                }
            }
        }
        if (!msgs.isEmpty()) {
            push(login, new CircleMsgDetialMessage(msgs.toJSONString()));
        }
    }

    /** The client's receipt of pushPublicMsgs: [{publicId, timestamp}], each account's newest message time. */
    private void acknowledge(String login, String json) {
        JSONArray acks = JSON.parseArray(json);
        if (acks == null) {
            return;
        }
        synchronized (store) {
            for (JSONObject f : store.where("publicFollows", "userId", login)) {
                for (int i = 0; i < acks.size(); i++) {
                    if (f.getString("publicId").equals(acks.getJSONObject(i).getString("publicId"))) {
                        f.put("ackTime", acks.getJSONObject(i).getLongValue("timestamp"));
                    }
                }
            }
        }
    }

    // ---- delivery ------------------------------------------------------------------------------

    private void reply(String login, String messageId, AbstractMessage resp) {
        server.sendMessage(login, messageId, resp.getCommand(), resp.getBytes());
    }

    /** Sends to the user now when online, else keeps it for LoginReady. */
    private void push(String userId, AbstractMessage message) {
        String id = UUIDUtils.createId();
        for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
            Object[] item = new Object[] { id, part.getCommand(), part.getBytes() };
            if (server.isUserOnline(userId)) {
                server.sendMessage(userId, id, part.getCommand(), part.getBytes());
            } else {
                offline.computeIfAbsent(userId, k -> new ArrayList<Object[]>()).add(item);
            }
        }
    }

    private void deliverOffline(String userId) {
        List<Object[]> queued = offline.remove(userId);
        if (queued == null) {
            return;
        }
        for (Object[] item : queued) {
            server.sendMessage(userId, (String) item[0], (Integer) item[1], (byte[]) item[2]);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
