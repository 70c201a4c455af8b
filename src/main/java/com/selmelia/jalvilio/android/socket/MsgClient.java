package com.selmelia.jalvilio.android.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CircleMessage;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.entity.FriendRequest;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.util.AppstoreConfigManager;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.JsonRespHandleUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quatenex.weixinserver.entity.SysAndAppNoticeBig;
import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.LoginReadyMessage;
import net.quatenex.weixinserver.message.SysAndAppNewsMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNoticeMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.httptype.CircleMsgDetialMessage;
import net.quatenex.weixinserver.message.httptype.CircleUnReadMessage;
import net.quatenex.weixinserver.message.httptype.FromQueryFriendVersionII;
import net.quatenex.weixinserver.message.httptype.GroupDetailVersionII;
import net.quatenex.weixinserver.message.httptype.PublicAttentedInfoMessage;
import net.quatenex.weixinserver.message.httptype.PublicMsgDetailsMessage;
import net.quatenex.weixinserver.message.httptype.PublicOnlineMsgMessage;
import net.quatenex.weixinserver.message.httptype.ToClientMsgStatusMessage;
import net.quatenex.weixinserver.message.httptype.resp.CircleMsgDetialRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.CircleUnReadRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.FromQueryFriendVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.GroupDetailVersionIIResp;
import net.quatenex.weixinserver.message.httptype.resp.PublicAttentedInfoRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicMsgDetailsRespMessage;
import net.quatenex.weixinserver.message.httptype.resp.PublicOnlineMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;
import net.quatenex.weixinserver.message.resp.SysAndAppNewsRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientDeletedFriendRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientGroupNameModifiedRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientNoticeRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientRequestHandledRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.util.CommandConstants;

import org.apache.mina.core.session.IoSession;

/**
 * 消息推送客户端
 *
 * The app's IM client: one wpcf connection ({@link WpcfClient}, token login with MD5 of the user
 * id) carrying net.quatenex.weixinserver payloads. Requests wait for the response that carries the
 * same message id; messages pushed by the server are stored through the DAOs, answered, and
 * broadcast to the screens ("action.new.weixin.message.chat" for an open conversation,
 * "action.other.weixin.business" for the message list, "action.friend.change" for contacts,
 * "notification_broadcast" for badges); a new message of a chat not on screen is also alerted through the
 * system's notification.
 */
public class MsgClient implements WpcfClientHandler
{

    private static final String TAG = "MsgClient";

    /** wpcf server name of the IM server. */
    public static final String SERVER_NAME = "weixin";

    /** Seconds between reconnect checks of the timer. */
    private static final long CHECK_PERIOD_MILLIS = 60 * 1000L;

    /**
     * Threads handling what arrives; a pushed group message may wait on a group detail request,
     * whose response needs another free thread.
     */
    private static final int PROCESS_THREADS = 4;

    /** Delay before reconnecting after the connection dropped. */
    private static final long RECONNECT_DELAY_MILLIS = 5000L;

    /** noticeType of the unread comments and praises of the user's learning circle shares (no row of the list). */
    private static final int LEARNING_NOTICE = 7;

    private static Context logContext;

    /**
     * 登录成功后的回调
     */
    public interface OnLoginSuccessListener
    {
        void doSomething();
    }

    /** One request waiting for its response. */
    private static class Waiter
    {
        AbstractMessage response;
        boolean done;
    }

    private final Map<String, Waiter> waiters = new ConcurrentHashMap<String, Waiter>();

    private final Map<String, Object> groupLocks = new ConcurrentHashMap<String, Object>();

    /** Held while a notice's unread count goes to the cache. */
    private final Object countLock = new Object();

    /** Parts of split messages from the server, by message id. */
    private final Map<String, SplitedMessage[]> splitParts = new ConcurrentHashMap<String, SplitedMessage[]>();

    private volatile WpcfClient wpcfClient;

    private volatile Context context;

    private volatile LoginedUser loginedUser;

    private Handler handler;

    private OnLoginSuccessListener onLoginSuccessListener;

    private String serverAddr;

    private int serverPort;

    private String userId;

    private String token;

    private volatile boolean closed = true;

    /** Set while a reconnect waits its delay, so that a further disconnect adds no second one. */
    private final AtomicBoolean reconnectScheduled = new AtomicBoolean(false);

    private Timer timer;

    public MsgClient()
    {
    }

    public void setContext(Context context)
    {
        this.context = context;
        if (context != null)
        {
            logContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void setLoginedUser(LoginedUser loginedUser)
    {
        this.loginedUser = loginedUser;
    }

    /**
     * Connects and logs in as userId with the token; runs the listener after every successful
     * login. Blocks up to the wpcf login wait (10 s), so it is called off the UI thread.
     */
    public synchronized void init(String serverAddr, int serverPort, String userId, String token, Handler handler,
            OnLoginSuccessListener onLoginSuccessListener)
    {
        // the service asks on start and again on bind: a login of this user that is up already is kept, and one
        // closed meanwhile (the service destroyed) is not started again by the later ask
        if ((closed || isLogined()) && serverAddr.equals(this.serverAddr) && serverPort == this.serverPort
                && userId.equals(this.userId) && token.equals(this.token))
        {
            this.handler = handler;
            this.onLoginSuccessListener = onLoginSuccessListener;
            return;
        }
        if (wpcfClient != null)
        {
            wpcfClient.destroy();
        }
        this.serverAddr = serverAddr;
        this.serverPort = serverPort;
        this.userId = userId;
        this.token = token;
        this.handler = handler;
        this.onLoginSuccessListener = onLoginSuccessListener;
        this.closed = false;

        WpcfClient client = new WpcfClient(SERVER_NAME, serverAddr, serverPort, userId, null, this, PROCESS_THREADS, null);
        client.setToken(token);
        client.setDisconnectedListener(new DisconnectedListener()
        {
            @Override
            public void onDisconnected()
            {
                scheduleReconnect();
            }
        });
        wpcfClient = client;
        startTimer();
        login();
    }

    /** Logs in on the current client; true when logged in. */
    private boolean login()
    {
        WpcfClient client = wpcfClient;
        if (client == null || closed)
        {
            if (client != null)
            {
                // made by an init that a close overtook (close ran before init set it): it goes too
                client.destroy();
            }
            return false;
        }
        boolean logined = false;
        try
        {
            logined = client.connect();
        }
        catch (Exception e)
        {
            Log.e(TAG, "login failed: " + e.getMessage());
        }
        saveRespLog("login " + userId + "@" + serverAddr + ":" + serverPort + " -> " + logined + " (status "
                + client.getLoginStatus() + ")");
        if (closed || client != wpcfClient)
        {
            // closed or replaced while connecting
            client.destroy();
            return false;
        }
        if (logined)
        {
            afterLogin();
        }
        return logined;
    }

    /**
     * Syncs the followed public accounts, asks the server for what was kept while offline (and the accounts'
     * messages), syncs the friends, the system and application notices and the groups' details, then tells the
     * listener.
     */
    private void afterLogin()
    {
        syncPublicAccounts();
        JSONObject params = new JSONObject();
        params.put("userId", userId);
        sendMessage(null, UUIDUtils.createId(), new LoginReadyMessage(params.toJSONString()));
        syncFriends();
        syncSysAndAppNews();
        refreshGroups();
        if (onLoginSuccessListener != null)
        {
            onLoginSuccessListener.doSomething();
        }
    }

    /**
     * Asks for the public accounts the user follows, with the version stored last time (the server sends the
     * list only when it changed), and stores the answer; their messages come with LoginReady.
     */
    private void syncPublicAccounts()
    {
        NoticeDB noticeDB = new NoticeDB(context, userId);
        JSONObject params = new JSONObject();
        params.put("userId", userId);
        params.put("ver", noticeDB.getStringValue("public.attented.version"));
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(),
                    new PublicAttentedInfoMessage(params.toJSONString()), 10000L);
            if (resp instanceof PublicAttentedInfoRespMessage)
            {
                JsonRespHandleUtils.handlePublicAttentedInfoRespMessage(
                        ((PublicAttentedInfoRespMessage) resp).getReturnJson(), userId, noticeDB);
            }
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "syncPublicAccounts timeout");
        }
    }

    /** The groups of the user's conversations get their details again (members may have changed meanwhile). */
    private void refreshGroups()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                for (HomePageMsg row : DBManager.getHomePageMsgListDaoAdapter().getHomePageMsgListsOfChat(userId))
                {
                    if (row.getType() == NewMsgTypeEnum.GROUP)
                    {
                        updateGroupInfo(row.getContentId(), null, null, -1);
                    }
                }
            }
        });
        thread.setName("msgClientGroups");
        thread.start();
    }

    private void scheduleReconnect()
    {
        if (closed || !reconnectScheduled.compareAndSet(false, true))
        {
            return;
        }
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(RECONNECT_DELAY_MILLIS);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                finally
                {
                    reconnectScheduled.set(false);
                }
                WpcfClient client = wpcfClient;
                // a refused user or token (status 1 or 4) is not tried again
                if (!closed && client != null && !client.isLogined() && !client.isKickedOutByServer()
                        && client.getLoginStatus() != 1 && client.getLoginStatus() != 4)
                {
                    login();
                }
            }
        });
        thread.setName("msgClientReconnect");
        thread.start();
    }

    private synchronized void startTimer()
    {
        closeTimer();
        timer = new Timer("msgClientTimer", true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (!closed && !isLogined())
                {
                    reconnect();
                }
            }
        }, CHECK_PERIOD_MILLIS, CHECK_PERIOD_MILLIS);
    }

    /**
     * 停止定时检查
     */
    public synchronized void closeTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isLogined()
    {
        WpcfClient client = wpcfClient;
        return client != null && client.isLogined();
    }

    /**
     * Logs in again with the last address and user; a client never set up is started from the
     * logined user.
     */
    public void reconnect()
    {
        if (wpcfClient == null)
        {
            if (serverAddr != null)
            {
                init(serverAddr, serverPort, userId, token, handler, onLoginSuccessListener);
            }
            return;
        }
        closed = false;
        wpcfClient.setNeedReconnect(true);
        login();
    }

    /**
     * 网络断开: drops the connection; the network switch stays off until notifyNetworkEnabled.
     */
    public void disconnect()
    {
        WpcfClient client = wpcfClient;
        if (client != null)
        {
            client.setSystemNetworkStatus(false);
        }
        failWaiters();
    }

    /**
     * 网络恢复: turns the network switch on and logs in again.
     */
    public void notifyNetworkEnabled()
    {
        WpcfClient client = wpcfClient;
        if (client != null)
        {
            client.setNeedReconnect(true);
            client.setSystemNetworkStatus(true);
        }
    }

    /**
     * Ends the connection for good (logout or another user); init starts a new one for another user, token or
     * server, while the same login stays closed (the service makes a new MsgClient for it).
     */
    public void close()
    {
        closed = true;
        WpcfClient client = wpcfClient;
        wpcfClient = null;
        if (client != null)
        {
            client.destroy();
        }
        failWaiters();
    }

    private void failWaiters()
    {
        for (Waiter waiter : waiters.values())
        {
            synchronized (waiter)
            {
                waiter.done = true;
                waiter.notifyAll();
            }
        }
    }

    /**
     * Sends without waiting; false when not logged in or the write was not queued. A null message
     * id gets a new one.
     */
    public boolean sendMessage(String toUserName, String messageId, AbstractMessage message)
    {
        WpcfClient client = wpcfClient;
        if (client == null || !client.isLogined() || message == null)
        {
            return false;
        }
        if (messageId == null)
        {
            messageId = UUIDUtils.createId();
        }
        return client.sendMessage(messageId, message.getCommand(), message.getBytes(), toUserName) != null;
    }

    /**
     * Sends the parts of a split message in order under one message id.
     */
    public boolean sendSplitedMessages(String toUserName, String messageId, AbstractMessage[] messages)
    {
        if (messages == null || messages.length == 0)
        {
            return false;
        }
        if (messageId == null)
        {
            messageId = UUIDUtils.createId();
        }
        for (AbstractMessage m : messages)
        {
            if (!sendMessage(toUserName, messageId, m))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends and waits for the response with the same message id. Returns null when not logged in
     * (or the connection closed while waiting); throws TimeoutException when no response came in
     * time. A message bigger than one package goes in parts.
     */
    public AbstractMessage sendMessage2WaitResponse(String toUserName, String messageId, AbstractMessage message,
            long timeOutMillis) throws TimeoutException
    {
        if (!isLogined() || message == null)
        {
            return null;
        }
        if (messageId == null)
        {
            messageId = UUIDUtils.createId();
        }
        Waiter waiter = new Waiter();
        waiters.put(messageId, waiter);
        try
        {
            AbstractMessage[] parts = AbstractMessage.splitBigMessage(message);
            boolean sent = parts.length == 1 ? sendMessage(toUserName, messageId, message)
                    : sendSplitedMessages(toUserName, messageId, parts);
            if (!sent)
            {
                return null;
            }
            long end = System.currentTimeMillis() + timeOutMillis;
            synchronized (waiter)
            {
                while (!waiter.done)
                {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                    {
                        saveRespLog("timeout 0x" + Integer.toHexString(message.getCommand()) + " " + messageId);
                        throw new TimeoutException("no response to " + messageId + " in " + timeOutMillis + " ms");
                    }
                    try
                    {
                        waiter.wait(left);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        throw new TimeoutException("interrupted");
                    }
                }
            }
            return waiter.response;
        }
        finally
        {
            waiters.remove(messageId);
        }
    }

    // ---- friends ------------------------------------------------------------------------------

    /**
     * Asks whether the friend list (by the hash the friend rows keep) or the remark names (since
     * friend.remark.name.updatetime) changed on the server; stores the changed remarks, then the
     * whole list when it changed, and the user rows of friends not yet stored, so names show.
     */
    private void syncFriends()
    {
        NoticeDB noticeDB = new NoticeDB(context, userId);
        List<Friend> friends = DBManager.getFriendDaoAdapter().getFriendListByUserId(userId);
        // the list query carries a 32-character hash: with no rows (or a row a remark made) the placeholder
        String hash = friends.isEmpty() || Validators.isEmpty(friends.get(0).getFriendHash())
                ? new Friend(userId, null).getFriendHash() : friends.get(0).getFriendHash();
        JSONObject params = new JSONObject();
        params.put("userId", userId);
        params.put("friendHash", hash);
        params.put("remarkUpdateTime", noticeDB.getLongValue("friend.remark.name.updatetime"));
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, null,
                    new FromQueryFriendVersionII(params.toJSONString()), 10000L);
            if (resp instanceof FromQueryFriendVersionIIResp && JsonRespHandleUtils.handleFromQueryFriendVersionIIResp(
                    ((FromQueryFriendVersionIIResp) resp).getReturnJson(), userId, noticeDB))
            {
                FromQueryFriendMessage query = new FromQueryFriendMessage();
                query.setUserId(userId);
                query.setFriendHash(hash);
                resp = sendMessage2WaitResponse(null, null, query, 10000L);
                if (resp instanceof FromQueryFriendRespMessage
                        && ((FromQueryFriendRespMessage) resp).getIsNeedUpdateFriend() == 1)
                {
                    FromQueryFriendRespMessage list = (FromQueryFriendRespMessage) resp;
                    DBManager.getFriendDaoAdapter().updateFriendListByUserId(userId, list.getFriendUserIdList(),
                            list.getFriendHash());
                    // rows kept from before (or made by a remark) take the hash of the whole list too
                    DBManager.getFriendDaoAdapter().updateFriendHashByUserId(userId);
                }
            }
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "syncFriends timeout");
        }
        if (loginedUser != null)
        {
            List<String> ids = DBManager.getFriendDaoAdapter().getFriendUserIdListByUserId(userId);
            new UserModel(context).addNotExistUserByUserIds(loginedUser, ids.toArray(new String[ids.size()]));
        }
        broadcast(new Intent("action.friend.change"));
    }

    // ---- group operations -------------------------------------------------------------------

    /**
     * Asks the server for the group's name, members and hash and stores them; does nothing when
     * the stored hash is already memberHash. groupName, when given, is stored at once.
     */
    public void updateGroupInfo(String groupId, String memberHash, String groupName, int position)
    {
        if (groupId == null)
        {
            return;
        }
        // one request at a time per group, so an older answer is never stored over a newer one
        Object lock = groupLocks.get(groupId);
        if (lock == null)
        {
            groupLocks.putIfAbsent(groupId, new Object());
            lock = groupLocks.get(groupId);
        }
        synchronized (lock)
        {
            refreshGroup(groupId, memberHash, groupName, position);
        }
    }

    private void refreshGroup(String groupId, String memberHash, String groupName, int position)
    {
        MsgGroup local = DBManager.getMsgGroupDaoAdapter().getGroup(groupId);
        if (local != null && groupName != null && !groupName.equals(local.getName()))
        {
            DBManager.getMsgGroupDaoAdapter().updateGroupName(groupName, groupId);
        }
        // the stored hash counts only with its members stored: the server sends the members when it differs
        String localHash = local != null && !DBManager.getMsgGroupMemberDaoAdapter().getMemberUserIds(groupId).isEmpty()
                ? local.getMemberHash() : null;
        if (memberHash != null && memberHash.equals(localHash))
        {
            return;
        }
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("memberHash", localHash);
        params.put("lastUpdateTime", AppstoreConfigManager.getLong("", "group.nickname.updatetime" + groupId));
        params.put("position", position);
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(),
                    new GroupDetailVersionII(params.toJSONString()), 10000L);
            if (resp instanceof GroupDetailVersionIIResp)
            {
                Set<String> memberIds = new HashSet<String>();
                JsonRespHandleUtils.handleGroupDetailVersionIIResp(context, ((GroupDetailVersionIIResp) resp)
                        .getReturnJson(), groupId, memberIds, loginedUser, position);
                // the members' names are those of the stored users: the ones not stored yet are looked up
                new UserModel(context).addNotExistUserByUserIds(loginedUser,
                        memberIds.toArray(new String[memberIds.size()]));
            }
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "updateGroupInfo timeout " + groupId);
        }
    }

    /**
     * Creates a group of the logined user and the members; returns the new group's id, or null
     * when the server refused or did not answer.
     */
    public String createGroup(List<String> memberUserIds, String groupName)
    {
        List<String> members = new ArrayList<String>();
        members.add(userId);
        for (String id : memberUserIds)
        {
            if (!members.contains(id))
            {
                members.add(id);
            }
        }
        String groupId = UUIDUtils.createId();
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(),
                    new GroupCreateMessage(true, groupId, members, groupName == null ? "" : groupName, userId), 10000L);
            if (resp instanceof GroupCreateRespMessage && ((GroupCreateRespMessage) resp).isSuccess())
            {
                GroupCreateRespMessage r = (GroupCreateRespMessage) resp;
                updateGroupInfo(r.getGroupId(), null, null, -1);
                DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(new HomePageMsg(userId,
                        NewMsgTypeEnum.get(ToType.GROUP.getValue()), r.getGroupId(), new Date()));
                broadcast(new Intent("action.other.weixin.business"));
                return r.getGroupId();
            }
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "createGroup timeout");
        }
        return null;
    }

    /**
     * Adds members to a group (GroupCreateMessage with isNew false) and refreshes it (the stored members, whose
     * change the group's details tell 聊天信息 of), and writes the inviter's line 你邀请…加入了群聊 in the chat, as
     * 聊天信息 writes 你将…移出了群聊 for a removal. Without a group id the members and the logined user make a new group.
     */
    public boolean addGroupMember(List<String> memberUserIds, String msgGroupId)
    {
        if (msgGroupId == null || msgGroupId.length() == 0)
        {
            return createGroup(memberUserIds, null) != null;
        }
        MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(msgGroupId);
        String name = group == null ? "" : group.getName();
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(),
                    new GroupCreateMessage(false, msgGroupId, new ArrayList<String>(memberUserIds), name, userId), 10000L);
            if (resp instanceof GroupCreateRespMessage && ((GroupCreateRespMessage) resp).isSuccess())
            {
                updateGroupInfo(msgGroupId, ((GroupCreateRespMessage) resp).getGroupMemberHash(), null, -1);
                List<String> names = new ArrayList<String>();
                for (EtohUser u : DBManager.getEtohUserDaoAdapter().getEtohUserLists(memberUserIds.toArray(new String[0])))
                {
                    names.add(RemarkNameUtil.getShowName(userId, u.getUserId(), msgGroupId, u.getName()));
                }
                String msgId = UUIDUtils.createId();
                DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, userId, userId, ToType.GROUP.getValue(),
                        msgGroupId, false, MsgType.NOTICE.getValue(), "2#你邀请" + TextUtils.join("、", names) + "加入了群聊",
                        new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
                broadcastChat(msgId, msgGroupId, userId);
                return true;
            }
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "addGroupMember timeout");
        }
        return false;
    }

    /**
     * The master removes a member (GroupExitMessage for that user) on a thread of its own; the outcome goes to
     * 聊天信息 as action.group.portrait.delete.upload, whose receiver stores the new member list and the icon.
     */
    public void removeGroupMember(final String groupId, final EtohUser etohUser, final String icon)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent("action.group.portrait.delete.upload");
                intent.putExtra("etohUser", etohUser);
                intent.putExtra("icon", icon);
                try
                {
                    AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(),
                            new GroupExitMessage(groupId, etohUser.getUserId()), 10000L);
                    boolean success = resp instanceof GroupExitRespMessage && ((GroupExitRespMessage) resp).isSuccess();
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("responseSuccess", success);
                    intent.putExtra("groupHash", success ? ((GroupExitRespMessage) resp).getGroupHash() : null);
                }
                catch (TimeoutException e)
                {
                    Log.e(TAG, "removeGroupMember timeout");
                    intent.putExtra("isTimeOut", true);
                }
                broadcast(intent);
            }
        });
        thread.setName("msgClientRemoveMember");
        thread.start();
    }

    // ---- wpcf callbacks ---------------------------------------------------------------------

    @Override
    public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody)
    {
        AbstractMessage message;
        try
        {
            message = AbstractMessage.fromBytes(command, messageBody);
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "bad message 0x" + Integer.toHexString(command), e);
            return;
        }
        if (message instanceof SplitedMessage)
        {
            message = joinPart(messageId, (SplitedMessage) message);
            if (message == null)
            {
                return;
            }
        }
        if (message == null)
        {
            Log.w(TAG, "unknown command 0x" + Integer.toHexString(command));
            return;
        }
        try
        {
            handleMessage(messageId, message);
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "handling 0x" + Integer.toHexString(command) + " failed", e);
        }
    }

    @Override
    public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody)
    {
        Waiter waiter = waiters.get(messageId);
        if (waiter == null)
        {
            return;
        }
        AbstractMessage response;
        try
        {
            response = AbstractMessage.fromBytes(command, messageBody);
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "bad response 0x" + Integer.toHexString(command), e);
            response = null;
        }
        synchronized (waiter)
        {
            waiter.response = response;
            waiter.done = true;
            waiter.notifyAll();
        }
    }

    @Override
    public void kickedOutByServer()
    {
        saveRespLog("kicked out " + userId);
        failWaiters();
        Intent intent = new Intent("notification_broadcast");
        intent.putExtra("kickedOut", true);
        broadcast(intent);
    }

    /** Keeps parts until all arrived; returns the joined message, else null. */
    private AbstractMessage joinPart(String messageId, SplitedMessage part)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (splitParts)
        {
            SplitedMessage[] parts = splitParts.get(messageId);
            if (parts == null || parts.length != part.getPartCount())
            {
                parts = new SplitedMessage[part.getPartCount()];
                splitParts.put(messageId, parts);
            }
            parts[part.getPartIndex()] = part;
            for (SplitedMessage p : parts)
            {
                if (p == null)
                {
                    return null;
                }
                out.write(p.getPartBytes(), 0, p.getPartBytes().length);
            }
            splitParts.remove(messageId);
        }
        return AbstractMessage.fromBytes(part.getMsgCommand(), out.toByteArray());
    }

    private void handleMessage(String messageId, AbstractMessage message)
    {
        if (message instanceof ToClientMsgMessage)
        {
            onChatMessage(messageId, (ToClientMsgMessage) message);
        }
        else if (message instanceof ToRequestFriendMessage)
        {
            onFriendRequest(messageId, (ToRequestFriendMessage) message);
        }
        else if (message instanceof ToClientRequestHandledMessage)
        {
            onRequestHandled(messageId, (ToClientRequestHandledMessage) message);
        }
        else if (message instanceof ToClientDeletedFriendMessage)
        {
            onDeletedByFriend(messageId, (ToClientDeletedFriendMessage) message);
        }
        else if (message instanceof ToClientGroupNameModifiedMessage)
        {
            ToClientGroupNameModifiedMessage m = (ToClientGroupNameModifiedMessage) message;
            DBManager.getMsgGroupDaoAdapter().updateGroupName(m.getGroupName(), m.getGroupId());
            respond(messageId, new ToClientGroupNameModifiedRespMessage());
            broadcast(new Intent("action.other.weixin.business"));
            broadcastChat(null, m.getGroupId(), null);
        }
        else if (message instanceof ToClientMsgStatusMessage)
        {
            onMsgStatus((ToClientMsgStatusMessage) message);
        }
        else if (message instanceof ToClientNoticeMessage)
        {
            onNotice(messageId, (ToClientNoticeMessage) message);
        }
        else if (message instanceof PublicMsgDetailsMessage)
        {
            onPublicMsgs(messageId, (PublicMsgDetailsMessage) message);
        }
        else if (message instanceof PublicOnlineMsgMessage)
        {
            Subscription sub = JsonRespHandleUtils.handlePublicOnlineMsgMessage(
                    ((PublicOnlineMsgMessage) message).getParamsJson(), userId);
            if (sub != null)
            {
                listSubscription(sub.getId());
            }
            respond(messageId, new PublicOnlineMsgRespMessage());
            broadcast(new Intent("action.other.weixin.business"));
        }
        else if (message instanceof CircleUnReadMessage)
        {
            // a comment, reply or praise of a circle topic for this user: an unread row of the circle's messages
            DBManager.getCircleMessageDao().addCircleMessage(
                    JSON.parseObject(((CircleUnReadMessage) message).getParamsJson(), CircleMessage.class));
            respond(messageId, new CircleUnReadRespMessage());
        }
        else if (message instanceof CircleMsgDetialMessage)
        {
            // those that came while offline, in one list
            DBManager.getCircleMessageDao().addBatchMessage(
                    JSON.parseArray(((CircleMsgDetialMessage) message).getParamsJson(), CircleMessage.class), userId);
            respond(messageId, new CircleMsgDetialRespMessage());
        }
        else
        {
            Log.d(TAG, "not handled: " + message.getClass().getSimpleName());
        }
    }

    /** A chat message: stored, acknowledged, listed on the message page and broadcast. */
    private void onChatMessage(String messageId, ToClientMsgMessage m)
    {
        String owner = userId;
        String msgId = m.getMsgId() != null ? m.getMsgId() : messageId;
        boolean group = m.getToType() == ToType.GROUP.getValue();
        String toId = group ? m.getGroupId() : m.getFromUserId();
        Date sendTime = m.getSendTime() != null ? m.getSendTime() : new Date();

        MsgDetail detail = new MsgDetail(msgId, owner, m.getFromUserId(), group ? ToType.GROUP.getValue()
                : ToType.USER.getValue(), toId, owner.equals(m.getFromUserId()), m.getMsgType(), null, sendTime,
                VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date());
        String text = m.getContent() == null ? "" : new String(m.getContent(), StandardCharsets.UTF_8);
        if (m.getMsgType() == MsgType.TEXT.getValue() || m.getMsgType() == MsgType.NOTICE.getValue())
        {
            detail.setContent(text);
        }
        else
        {
            // pictures, voices and files come as their uploaded address
            detail.setContentExt(text);
            detail.setContent(text);
        }
        applyExt(detail, m.getExt());

        if (group)
        {
            updateGroupInfo(m.getGroupId(), m.getGroupMemberHash(), m.getGroupName(), -1);
        }
        else if (loginedUser != null)
        {
            // a sender who is no friend is looked up, so the message list and the chat show the name
            new UserModel(context).addNotExistUserByUserIds(loginedUser, m.getFromUserId());
        }
        boolean isNew = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, owner) == null;
        if (isNew)
        {
            DBManager.getMsgDetailDaoAdapter().addDetails(detail);
            addToHomePage(owner, detail.getToType(), toId);
        }
        respond(messageId, new ToClientMsgRespMessage(detail.getToType(), msgId, owner, sendTime.getTime()));
        if (isNew)
        {
            broadcastChat(msgId, toId, m.getFromUserId());
            Intent notice = new Intent("notification_broadcast");
            notice.putExtra("toId", toId);
            broadcast(notice);
            if (!detail.isOut() && !toId.equals(ChatActivity.shownToId))
            {
                alert(detail.getToType(), toId);
            }
        }
    }

    /**
     * Alerts a new message of a chat that is not open through the system's notification, with the title and words
     * of its row on the messages tab, as 新消息通知 says: only with 接收新消息 (new_msg) and the chat's own 消息通知 on
     * (NoticeDB "notice:" + toId + toType), with the default sound when 声音 (new_msg_sound) is on, vibrating as the
     * settings screen does when 震动 (new_msg_shake) is on.
     */
    private void alert(int toType, String toId)
    {
        Context ctx = context;
        if (ctx == null || !AppstoreConfigManager.getBoolean(userId, "new_msg")
                || !new NoticeDB(ctx, userId).getNoticeState("notice:" + toId + toType))
        {
            return;
        }
        for (HomePageMsg row : DBManager.getHomePageMsgListDaoAdapter().getHomePageMsgLists(userId, true))
        {
            if (row.getType() == NewMsgTypeEnum.get(toType) && toId.equals(row.getContentId()))
            {
                Intent chat = new Intent(ctx, ChatActivity.class).putExtra(ChatActivity.PARAM_TO_TYPE, toType)
                        .putExtra(ChatActivity.PARAM_TO_ID, toId);
                Notification.Builder builder = new Notification.Builder(ctx)
                        .setSmallIcon(AreaPackageConfig.getNotificationIcon(ctx)).setContentTitle(row.getTitle())
                        .setContentText(row.getContent()).setAutoCancel(true).setContentIntent(
                                PendingIntent.getActivity(ctx, toId.hashCode(), chat, PendingIntent.FLAG_UPDATE_CURRENT));
                if (AppstoreConfigManager.getBoolean(userId, "new_msg_sound"))
                {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(toId.hashCode(),
                        builder.build());
                if (AppstoreConfigManager.getBoolean(userId, "new_msg_shake"))
                {
                    ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
                }
            }
        }
    }

    /** Copies the sender's extra fields (JSON with the MsgDetail names contentExt...) to the row. */
    private void applyExt(MsgDetail detail, String ext)
    {
        if (ext == null || ext.length() == 0 || !ext.trim().startsWith("{"))
        {
            return;
        }
        JSONObject obj;
        try
        {
            obj = JSON.parseObject(ext);
        }
        catch (RuntimeException e)
        {
            return;
        }
        if (obj.containsKey("contentExt"))
        {
            detail.setContentExt(obj.getString("contentExt"));
        }
        if (obj.containsKey("contentExtOne"))
        {
            detail.setContentExtOne(obj.getString("contentExtOne"));
        }
        if (obj.containsKey("contentExtTwo"))
        {
            detail.setContentExtTwo(obj.getString("contentExtTwo"));
        }
        if (obj.containsKey("contentExtThree"))
        {
            detail.setContentExtThree(obj.getString("contentExtThree"));
        }
        if (obj.containsKey("contentExtFour"))
        {
            detail.setContentExtFour(obj.getString("contentExtFour"));
        }
        if (obj.containsKey("contentExtFive"))
        {
            detail.setContentExtFive(obj.getString("contentExtFive"));
        }
    }

    private void addToHomePage(String owner, int toType, String toId)
    {
        boolean added = DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(
                new HomePageMsg(owner, NewMsgTypeEnum.get(toType), toId, new Date()));
        if (!added)
        {
            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(toId, toType, owner);
        }
    }

    /**
     * The followed accounts' messages since the last acknowledged ones (newest first): stored, listed on the
     * message page, and acknowledged with each account's newest message time.
     */
    private void onPublicMsgs(String messageId, PublicMsgDetailsMessage m)
    {
        String timestamps = JsonRespHandleUtils.handlePublicMsgDetailsMessage(m.getParamsJson(), userId);
        JSONArray accounts = JSON.parseArray(timestamps);
        if (accounts != null)
        {
            for (int i = 0; i < accounts.size(); i++)
            {
                listSubscription(accounts.getJSONObject(i).getString("publicId"));
            }
        }
        respond(messageId, new PublicMsgDetailsRespMessage(timestamps));
        broadcast(new Intent("action.other.weixin.business"));
    }

    /** The account's row on the message page: its name, its latest message and that message's time. */
    private void listSubscription(String publicId)
    {
        Subscription sub = DBManager.getSubscriptionDaoAdapter().getSubscriptionById(userId, publicId);
        if (sub != null)
        {
            addToHomePage(userId, NewMsgTypeEnum.SUBSCRIPTION.getValue(), publicId);
            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(publicId, NewMsgTypeEnum.SUBSCRIPTION.getValue(),
                    userId, sub.getUpdateTime(), sub.getContent(), sub.getName());
        }
    }

    /** Someone asks to be a friend: kept as a request waiting to be handled. */
    private void onFriendRequest(String messageId, ToRequestFriendMessage m)
    {
        FriendRequest request = new FriendRequest();
        request.setId(m.getId() != null ? m.getId() : UUIDUtils.createId());
        request.setUserId(userId);
        request.setFromUserId(m.getFromUserId());
        request.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
        request.setVerifyMessage(m.getVerifyMessage());
        request.setCreationTime(m.getCreationTime() != null ? m.getCreationTime() : new Date());
        request.setIsRead(0);
        DBManager.getFriendRequestDaoAdapter().addOrModifyFriendRequset(request);
        respond(messageId, new ToRequestFriendRespMessage(m.getFromUserId()));
        broadcast(new Intent("action.friend.change"));
        Intent notice = new Intent("notification_broadcast");
        notice.putExtra("newFriend", true);
        broadcast(notice);
    }

    /** The other side handled this user's request; on agree both are friends now. */
    private void onRequestHandled(String messageId, ToClientRequestHandledMessage m)
    {
        String other = m.getFromUserId();
        DBManager.getNewFriendDao().updateState(userId, other, m.getHandleCode());
        if (m.getHandleCode() == FriendRequestStateType.AGREE.getValue())
        {
            if (!DBManager.getFriendDaoAdapter().isFriendByUserIdAndFriendUserId(userId, other))
            {
                DBManager.getFriendDaoAdapter().addFriend(new Friend(userId, other));
            }
            addToHomePage(userId, ToType.USER.getValue(), other);
            broadcast(new Intent("action.other.weixin.business"));
        }
        respond(messageId, new ToClientRequestHandledRespMessage());
        broadcast(new Intent("action.friend.change"));
    }

    /** The other side deleted this user: the friendship and its conversation go. */
    private void onDeletedByFriend(String messageId, ToClientDeletedFriendMessage m)
    {
        String other = m.getUserId();
        DBManager.getFriendDaoAdapter().removeFriend(userId, other);
        DBManager.getFriendRequestDaoAdapter().removeFriendRequestByUserIdAndFromUserId(userId, other);
        DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(other, ToType.USER.getValue(), userId);
        respond(messageId, new ToClientDeletedFriendRespMessage());
        broadcast(new Intent("action.friend.change"));
        broadcast(new Intent("action.other.weixin.business"));
    }

    /**
     * A notice for a row of the message list, its type a NewMsgTypeEnum value, ext {contentId, title, time}, the
     * prompt its text: a unit notice (NOTICE, the school), a transcript (REPORT, the child) or a class circle post
     * (BANJIQUAN, the class). The row is added or shows the notice; a notice or transcript counts one unread. A
     * comment on or praise of the user's class circle post (BANJIQUAN with the post's topId in ext) counts one
     * unread for the class, which the feed's "N条新消息" banner and the class's row show. A system or application
     * notice (SYS_NOTICE, APP_NOTICE) has those notices fetched again. A learning circle notice (LEARNING_NOTICE, ext
     * {newMessageCount, latestCMTOrPraiseAvatarUrl}) goes to the cache "unread_num" + user id, which the learning
     * feed's "N条新消息" banner reads.
     */
    @SuppressWarnings("unchecked")
    private void onNotice(String messageId, ToClientNoticeMessage m)
    {
        NewMsgTypeEnum type = NewMsgTypeEnum.get(m.getNoticeType());
        JSONObject ext = m.getExt() == null ? null : JSON.parseObject(m.getExt());
        if (ext != null && (type == NewMsgTypeEnum.NOTICE || type == NewMsgTypeEnum.REPORT
                || type == NewMsgTypeEnum.BANJIQUAN))
        {
            String contentId = ext.getString("contentId");
            Date time = new Date(ext.getLongValue("time"));
            HomePageMsg row = new HomePageMsg(userId, type, contentId, time);
            row.setTitle(ext.getString("title"));
            row.setContent(m.getPromptMessage());
            HomePageMsgListDaoAdapter dao = DBManager.getHomePageMsgListDaoAdapter();
            boolean toMe = type == NewMsgTypeEnum.BANJIQUAN && ext.containsKey("topId");
            if (type == NewMsgTypeEnum.BANJIQUAN && !toMe)
            {
                if (dao.checkIsHomePageHasSomeItem(userId, contentId, type.getValue()))
                {
                    dao.modifyModifyTime(contentId, type.getValue(), userId, time, row.getContent());
                }
                else
                {
                    dao.addHomePageClazzList(Collections.singletonList(row));
                }
                CacheUtils.setHomePageCache("nostatus_banjiquan" + contentId, 1);
            }
            else if (!toMe)
            {
                // one row a type: a later transcript points it to its child, a later notice keeps its school
                boolean added = dao.addHomePageMsgList(row);
                if (!added && type == NewMsgTypeEnum.REPORT)
                {
                    dao.modifyModifyTime(type.getValue(), userId, time, contentId, row.getContent(), row.getTitle());
                }
                else if (!added)
                {
                    dao.modifyModifyTime(type.getValue(), userId, time, row.getContent(), row.getTitle());
                }
            }
            if (type != NewMsgTypeEnum.BANJIQUAN || toMe)
            {
                // pushes are handled on several threads: one count at a time, so that none is lost
                synchronized (countLock)
                {
                    Object unread = CacheUtils.getHomePageCache("noread_num" + contentId);
                    CacheUtils.setHomePageCache("noread_num" + contentId, unread == null ? 1 : (Integer) unread + 1);
                }
            }
        }
        if (ext != null && m.getNoticeType() == LEARNING_NOTICE)
        {
            // pushes are handled on several threads: one at a time, and a count that an older push carried does not
            // replace a newer, larger one that was handled first
            synchronized (countLock)
            {
                Object cached = CacheUtils.getObjectFromCache("unread_num" + userId);
                Map<String, Object> unread = cached == null ? new HashMap<String, Object>() : (Map<String, Object>) cached;
                Object stored = unread.get("newMessageCount");
                if (stored == null || (Integer) stored <= ext.getIntValue("newMessageCount"))
                {
                    unread.put("newMessageCount", ext.getIntValue("newMessageCount"));
                    unread.put("latestCMTOrPraiseAvatarUrl", ext.getString("latestCMTOrPraiseAvatarUrl"));
                }
                CacheUtils.setObjectToCache("unread_num" + userId, unread);
            }
        }
        respond(messageId, new ToClientNoticeRespMessage());
        if (type == NewMsgTypeEnum.SYS_NOTICE || type == NewMsgTypeEnum.APP_NOTICE)
        {
            syncSysAndAppNews();
        }
        broadcast(new Intent("action.other.weixin.business"));
    }

    /**
     * The system and application notices (SysAndAppNews, with the versions of their categories kept): for each
     * kind ("sys" SYS_NOTICE, "app" APP_NOTICE) its categories (when their version changed), each category's unread
     * count and last notice (msgs), and the kind's last notice (big), which is the kind's row of the message list.
     */
    private void syncSysAndAppNews()
    {
        NoticeDB noticeDB = new NoticeDB(context, userId);
        SysAndAppNewsMessage request = new SysAndAppNewsMessage(userId, loginedUser.getUserType().getValue(),
                noticeDB.getLongValue("sys.notice.version"), noticeDB.getLongValue("app.notice.version"));
        try
        {
            AbstractMessage resp = sendMessage2WaitResponse(null, UUIDUtils.createId(), request, 10000L);
            JSONObject news = resp instanceof SysAndAppNewsRespMessage
                    ? JSON.parseObject(((SysAndAppNewsRespMessage) resp).getJsonString()) : null;
            if (news == null)
            {
                return;
            }
            saveNews(noticeDB, news.getJSONObject("sys"), "sys", NewMsgTypeEnum.SYS_NOTICE);
            saveNews(noticeDB, news.getJSONObject("app"), "app", NewMsgTypeEnum.APP_NOTICE);
            broadcast(new Intent("action.other.weixin.business"));
        }
        catch (TimeoutException e)
        {
            Log.e(TAG, "syncSysAndAppNews timeout");
        }
    }

    private void saveNews(NoticeDB noticeDB, JSONObject kind, String key, NewMsgTypeEnum type)
    {
        if (kind == null)
        {
            return;
        }
        if (kind.containsKey("categories"))
        {
            DBManager.getNoticeCategoryDaoAdapter().updateNitoceCategory(
                    kind.getJSONArray("categories").toJavaList(NoticeCategory.class), userId, type.getValue());
            noticeDB.setLongValue(key + ".notice.version", kind.getLongValue("version"));
        }
        DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryByRealMsg(
                kind.getJSONArray("msgs").toJavaList(NoticeCategory.class), userId);
        SysAndAppNoticeBig big = kind.getObject("big", SysAndAppNoticeBig.class);
        if (big != null)
        {
            HomePageMsg row = new HomePageMsg(userId, type, big);
            if (!DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(row))
            {
                DBManager.getHomePageMsgListDaoAdapter().modifyModifyTimeForSysNotice(row.getContentId(),
                        type.getValue(), userId, row.getModifyTime());
            }
        }
    }

    /** Read receipts for messages this user sent: {isRead, msgIds[]}. */
    private void onMsgStatus(ToClientMsgStatusMessage m)
    {
        JSONObject obj = JSON.parseObject(m.getParamsJson());
        if (obj == null)
        {
            return;
        }
        JSONArray ids = obj.getJSONArray("msgIds");
        if (ids == null || ids.isEmpty())
        {
            return;
        }
        List<String> msgIds = ids.toJavaList(String.class);
        int state = obj.getIntValue("isRead") == 1 ? ChatSendEnum.READED.getValue() : ChatSendEnum.UNREAD.getValue();
        DBManager.getMsgDetailDaoAdapter().modifyMsgSents(msgIds, userId, state);
        Set<String> toIds = new HashSet<String>();
        for (String id : msgIds)
        {
            MsgDetail d = DBManager.getMsgDetailDaoAdapter().getMsgDetail(id, userId);
            if (d != null)
            {
                toIds.add(d.getToId());
            }
        }
        for (String toId : toIds)
        {
            broadcastChat(null, toId, null);
        }
    }

    private void respond(String messageId, AbstractMessage response)
    {
        sendMessage(null, messageId, response);
    }

    private void broadcastChat(String msgId, String toId, String fromUserId)
    {
        Intent intent = new Intent("action.new.weixin.message.chat");
        intent.putExtra("id", msgId);
        intent.putExtra("toId", toId);
        intent.putExtra("fromUserId", fromUserId);
        intent.putExtra("isRollToBottom", true);
        broadcast(intent);
        broadcast(new Intent("action.other.weixin.business"));
    }

    private void broadcast(final Intent intent)
    {
        final Context ctx = context;
        if (ctx == null)
        {
            return;
        }
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // a client closed meanwhile (logout, the service destroyed) no longer tells the screens
                    if (!closed)
                    {
                        ctx.sendBroadcast(intent);
                    }
                }
            });
        }
        else
        {
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Appends a line to the socket log (files/socket_log.txt of the app) and the debug log.
     */
    public static void saveRespLog(String text)
    {
        Log.d(TAG, text);
        Context ctx = logContext;
        if (ctx == null || ctx.getFilesDir() == null)
        {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        synchronized (MsgClient.class)
        {
            FileWriter writer = null;
            try
            {
                writer = new FileWriter(new File(ctx.getFilesDir(), "socket_log.txt"), true);
                writer.write(time + " " + text + "\n");
            }
            catch (IOException e)
            {
                Log.e(TAG, "saveRespLog: " + e.getMessage());
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        // nothing left to do
                    }
                }
            }
        }
    }
}
