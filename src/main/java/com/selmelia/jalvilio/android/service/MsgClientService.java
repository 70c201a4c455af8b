/*
 * Keeps a socket message client logged in for the current user and carries out message work for
 * the rest of the app. onStartCommand and onBind pick the user, either from the start intent or
 * from the saved config. initMsgClient then starts a thread that reads host and port from that
 * user's config and calls msgClient.init with a callback that broadcasts a login notification.
 * Receivers registered once in onCreate handle connectivity changes, screen unlock, minute ticks,
 * login-user changes and app-internal commands (group update, read state, forwarding, group
 * members); all of them are unregistered in onDestroy. Forwarding copies a stored message for each
 * target, encodes the payload, and sends each copy on a worker thread while waiting for a
 * response; on success it stores the copy and touches the home-page list. MBinder gives callers
 * the service instance, and the AIDL stub rebuilds messages from command bytes and passes them to
 * msgClient.
 */
package com.selmelia.jalvilio.android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.NetTypeEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.service.aidl.IMsgClientService;
import com.selmelia.jalvilio.android.service.aidl.SocketResult;
import com.selmelia.jalvilio.android.socket.MsgClient;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.ChatUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.NetworkBroadcastReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.FromClientMsgReaded;
import net.quatenex.weixinserver.message.httptype.resp.FromClientMsgReadedResp;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class MsgClientService extends Service
{

    /**
     * Returned by onBind; a caller casts the IBinder to MBinder and calls getService to reach this
     * instance and its msgClient.
     */
    private MBinder binder = new MBinder();

    /**
     * Stub whose methods check msgClient's login state before delegating to it.
     */
    private AIDLBinder aidlBinder = new AIDLBinder();

    private static final String TAG = "MsgClient.Service";

    /**
     * Int extra that msgClientReceiver switches on; 1, 2, 3, 4, 6 and 7 are handled, and a missing
     * extra reads as 0 and is ignored.
     */
    public static final String BROADCAST_TYPE = "broadcast.type";

    /**
     * Boolean extra set to true by noticeBack on the broadcast it sends after a group update has
     * finished.
     */
    public static final String MSGCLIENT_SERVICE_CALLBACK = "msgclient.service.callback";

    /**
     * The first connectivity callback only clears this flag. CONNECTIVITY_CHANGE is a sticky
     * broadcast, so a callback arrives right after registration, and without the flag that
     * callback would disconnect or reconnect the client.
     */
    private boolean isFirst = true;

    /**
     * 处理消息推送部分成功标识，用来更新“转发”页面状态
     */
    public static final String FORWORD_REFRESH = "forword_refresh";

    // 消息推送模块
    public MsgClient msgClient = new MsgClient();

    /**
     * Created on the thread that builds the service, which for a Service is the main thread.
     * Worker threads post toasts through it, and it is handed to msgClient.init.
     */
    private Handler handler = new Handler();

    private BroadcastReceiver loginUserChangeReceiver;
    private BroadcastReceiver msgClientReceiver;
    private BroadcastReceiver timeReceiver;
    private NetworkBroadcastReceiver networkReceiver;

    // 屏幕解锁广播接收器
    private BroadcastReceiver screenLock;

    /**
     * Set by onStartCommand and by loginUserChangeReceiver. sendMessage reads its nickname,
     * doReadState reads its id, and initMsgClient reads its id and server config.
     */
    private LoginedUser loginedUser;

    // 注册系统广播接收器
    @Override
    public void onCreate()
    {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        // Receivers are registered here rather than in onStartCommand because onStartCommand can
        // run many times for one instance, while onDestroy unregisters each receiver once.
        initAndRegister();
    }

    private void initAndRegister()
    {
        // 设置登录用户待广播接收器--当登录用户改变后，立即改变此处信息
        loginUserChangeReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The user is replaced only when the extra is present and carries a non-empty user
                // id; otherwise the previous user stays.
                if (intent != null && intent.getSerializableExtra("LoginUser") != null)
                {
                    LoginedUser loginUser = (LoginedUser) intent.getSerializableExtra("LoginUser");
                    if (!Validators.isEmpty(loginUser.getUserId()))
                    {
                        loginedUser = loginUser;
                        // Only passes the new user to msgClient; no reconnect happens here.
                        msgClient.setLoginedUser(loginedUser);
                    }
                }
            }
        };

        // 屏幕解锁时重登录
        screenLock = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtils.debug(TAG, intent.getAction());
                if (msgClient != null)
                {
                    LogUtils.debug(TAG, "解锁 msgClient不为空");
                    ContextUtils.hasNetwork(MsgClientService.this);
                    boolean hasNetWork = ContextUtils.isNetworkAvailable(MsgClientService.this);
                    LogUtils.debug(TAG, "解锁后，hasNetWork = " + hasNetWork);
                    // When not logged in, a reconnect is attempted only if the network is
                    // available. When already logged in, the same LOGINSUCCESS broadcast that
                    // initMsgClient sends is repeated, so listeners can refresh after unlock.
                    if (!msgClient.isLogined())
                    {
                        LogUtils.error(TAG, "解锁后，msgClient isLogin = false");
                        MsgClient.saveRespLog("解锁后，msgClient isLogin = false");
                        if (hasNetWork)
                        {
                            msgClient.reconnect();
                        }
                    }
                    else
                    // 登录成功
                    {
                        Intent i = new Intent("notification_broadcast");
                        i.putExtra(LOGINSUCCESS, true);
                        sendBroadcast(i);
                    }
                }
            }
        };

        // 设置一个网络连接广播接收器，告知当前网络状态
        this.networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback()
        {

            @Override
            public void callback(boolean flag)
            {
                LogUtils.debug(TAG, "Receiver:消息页面--网络连接通知:网络状态：" + flag + "；isFirst:" + isFirst);
                // Both type strings go through Integer.parseInt and then NetTypeEnums.valueOf, so
                // a non-numeric stored type throws here. The names are only logged; the current
                // type is then saved so the next change compares against it.
                String curNetType = NetWorkUtils.getNetType(MsgClientService.this);
                String curNetName = NetTypeEnums.valueOf(Integer.parseInt(curNetType)).getNetName();
                String oldNetType = AppConstants.netType;
                String oldNetName = NetTypeEnums.valueOf(Integer.parseInt(oldNetType)).getNetName();
                LogUtils.debug(TAG, "之前网络类型：" + oldNetName + "，当前网络类型：" + curNetName);
                AppConstants.netType = curNetType;
                if (msgClient != null)
                {
                    LogUtils.debug(TAG, "msgClient不为空");
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        // true means the network came back, so the client is told to resume; false
                        // means it dropped, so the connection is closed.
                        if (flag)
                        {// true说明网络状态变为可用
                            LogUtils.debug(TAG, "msgClient重连连接");
                            msgClient.notifyNetworkEnabled();
                        }
                        else
                        {// false说明网络状态变为不可用
                            LogUtils.debug(TAG, "msgClient断开连接");
                            msgClient.disconnect();
                        }
                    }
                }
            }
        });

        // 处理群信息、已读状态、转发等消息操作的广播
        msgClientReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int type = intent.getIntExtra(BROADCAST_TYPE, 0);
                switch (type)
                {
                    case 1 : // 更新群详情
                    {
                        Log.d(TAG, "更新群详情");
                        // The update runs on a new thread because onReceive runs on the main
                        // thread. noticeBack fires only after updateGroupInfo returns, so
                        // listeners reload the finished data.
                        final MsgGroup m = (MsgGroup) intent.getSerializableExtra("msgGroup");
                        final int position = intent.getIntExtra("position", -1);
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                msgClient.updateGroupInfo(m.getId(), m.getMemberHash(), null, position);
                                noticeBack("action.other.weixin.business");
                            }
                        });
                        thread.setName("msgClientService");
                        thread.start();
                        break;
                    }
                    case 2 :// 判断已读未读状态
                        doReadState(intent);
                        break;
                    case 3 : // 重试转发
                        final String msgId = intent.getStringExtra("msg.id");
                        final String userId = intent.getStringExtra("userId");
                        // toType defaults to 1. needBack is read from the user's NoticeDB only for
                        // that type and is 0 for every other type; it is passed to
                        // createForwardMsg as isNotice.
                        int toType = intent.getIntExtra("toType", 1);
                        final String toId = intent.getStringExtra("toId");// 用户id,终端id，班级id
                        NoticeDB noticeDB = new NoticeDB(MsgClientService.this, userId);
                        int needBack = 0;
                        if(toType == 1){
                            needBack = noticeDB.getIntegerValue("needBack");
                        }
                        // The source message is loaded by id for this user. If it is missing, the
                        // case stops silently. A msgType of -1 stops it with a toast instead.
                        MsgDetail oMsg = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, userId);
                        if (oMsg == null)
                        {
                            break;
                        }
                        if (oMsg.getMsgType() == -1)
                        {
                            ToastUtils.displayTextShort(MsgClientService.this, "不能转发已被撤回的消息");
                            break;
                        }
                        final MsgDetail detail = createForwardMsg(oMsg, userId, toType, toId, needBack);
                        // The payload is encoded on the receiver thread and stored on the copy.
                        // Only the blocking send, which waits up to 5 s, is moved onto
                        // ThreadUtils.
                        byte[] bs = sendMessageBefore(detail, noticeDB);
                        detail.setBs(bs);
                        ThreadUtils.schedule(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                boolean isSuccess = sendMessage(detail);
                                String text = "发送失败";
                                if (isSuccess)
                                {
                                    text = "发送成功";
                                }
                                // The result toast goes through handler because this runnable runs
                                // off the main thread.
                                ToastUtils.displayTextLong2Handler(MsgClientService.this, text, handler);
                            }
                        });
                        break;
                    case 4 : // 批量转发
                        doForwordBatch(intent);
                        break;
                    case 6 : // 移除群成员
                        // Cases 6 and 7 call msgClient directly on the receiver thread with the
                        // extras as received.
                        String groupId = intent.getStringExtra("toId");
                        EtohUser etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
                        String icon  = intent.getStringExtra("icon");
                        msgClient.removeGroupMember(groupId, etohUser, icon);
                        break;
                    case 7 : // 添加群成员
                        ArrayList<String> memberUserIds = intent.getStringArrayListExtra("memberUserIds");
                        String msgGroupId = intent.getStringExtra("msgGroupId");
                        msgClient.addGroupMember(memberUserIds,msgGroupId);
                        break;
                    default :
                        break;
                }
            }
        };

        // 添加时间广播接受者,判断服务是否还存活
        timeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // ACTION_TIME_TICK arrives once a minute. If isAlive finds no running service with
                // this class name, startService is called to bring it back.
                if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK))
                {
                    if (isAlive(context))
                    {
                        LogUtils.debug("wangqg", AreaPackageConfig.getAppShortName() + "君存活中");

                    }
                    else
                    {
                        Intent intentNew = new Intent(context, MsgClientService.class);
                        startService(intentNew);
                    }
                }
            }
        };

        // Connectivity, time tick and user-present are system broadcasts, so they use plain
        // registration. The two app-internal actions go through registerLocalReceiver.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerLocalReceiver(this.msgClientReceiver, new IntentFilter("msg.client.service.broadcast"));
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(this.screenLock, new IntentFilter("android.intent.action.USER_PRESENT"));
        registerLocalReceiver(this.loginUserChangeReceiver, new IntentFilter("logined_user_changed_broadcast"));

    }

    // 仅接收本应用发送的广播
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // Android 13 added the RECEIVER_NOT_EXPORTED flag, which keeps other apps from delivering
        // these actions. Older versions have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }

    // 处理已读状态发送后台
    private void doReadState(final Intent intent)
    {
        // The whole upload runs on ThreadUtils because sendMessage2WaitResponse blocks for up to
        // 10 s.
        ThreadUtils.schedule(new Runnable()
        {

            @Override
            public void run()
            {
                int isRead = intent.getIntExtra("isRead", 0);
                // isRead defaults to 0 when the extra is missing, and then nothing is sent.
                if (isRead != 0)
                {
                    final List<String> msgIds = intent.getStringArrayListExtra("msgIds");
                    String userId = intent.getStringExtra("userId");

                    if(isRead == 0 ){
                        LogUtils.debug("ChatActivity", "MsgClientService上传未读状态" + msgIds.size());
                    }else{
                        LogUtils.debug("ChatActivity", "MsgClientService上传已读状态" + msgIds.size());
                    }
                    // The body is JSON such as {"isRead":1,"msgIds":["a","b"],"userId":"u"},
                    // wrapped in a FromClientMsgReaded.
                    JSONObject object = new JSONObject();
                    object.put("isRead", Integer.valueOf(isRead));
                    object.put("msgIds", msgIds);
                    object.put("userId", userId);
                    String result = object.toJSONString();
                    FromClientMsgReaded readMsg = new FromClientMsgReaded(result);
                    try
                    {
                        // The current user's id is the target and a fresh UUID is the message id;
                        // the call waits 10000 ms for a reply.
                        AbstractMessage resp = msgClient.sendMessage2WaitResponse(loginedUser.getUserId(), UUIDUtils.createId(),
                                readMsg, 10000L);
                        if (resp instanceof FromClientMsgReadedResp)
                        { // 返回成功
                            FromClientMsgReadedResp msg = (FromClientMsgReadedResp) resp;
                            int read = 0;//0为未读
                            String toId = null;
                            final String results = msg.getReturnJson();
                            // Local messages are marked read only when the reply JSON has isRead 1
                            // and a userId. An empty or unparsable reply leaves read at 0, so
                            // nothing changes.
                            if (!Validators.isEmpty(results))
                            {
                                JSONObject obj = JSON.parseObject(results);
                                if (obj != null)
                                {  //isRead为1是已读
                                    read = obj.getIntValue("isRead");
                                    toId = obj.getString("userId");
                                }
                            }
                            if (read == 1 && toId !=null)
                            {
                                // Every id that was sent is marked read for the current user in
                                // one call.
                                DBManager.getMsgDetailDaoAdapter().modifyMsgReadedOfMsgs(loginedUser.getUserId(), msgIds.toArray(new String[msgIds.size()]));
                            }
                        }
                    }
                    catch (TimeoutException e)
                    {// 超时添加到应用退出后再次上传已读状态广播
                        // On timeout, the ids are rebroadcast under "unReadMsgIds" so they can be
                        // uploaded again later. The cast holds because getStringArrayListExtra
                        // returns an ArrayList, and this local intent shadows the captured
                        // parameter only inside the catch.
                        Intent intent = new Intent("read_time_out_broadcast");
                        intent.putStringArrayListExtra("unReadMsgIds", (ArrayList<String>) msgIds);
                        sendBroadcast(intent);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 执行批量转发
    private void doForwordBatch(Intent intent)
    {
        String tempMsgId = intent.getStringExtra("msg.id");
        final String userId = intent.getStringExtra("userId");
        int toType = intent.getIntExtra("toType", 1);
        ArrayList<String> toIds = intent.getStringArrayListExtra(ForwordActivity.PARAM_TO_IDS);// 用户id,终端id，班级id
        // A null or empty target list does nothing.
        if (!Validators.isEmpty(toIds))
        {
            NoticeDB noticeDB = new NoticeDB(this, userId);
            int needBack = 0;
            if(toType == 1){
                needBack = noticeDB.getIntegerValue("needBack");
            }
            final String msgId = tempMsgId;
            MsgDetail oMsg = DBManager.getMsgDetailDaoAdapter().getMsgDetail(msgId, userId);
            if (oMsg == null)
            {
                return;
            }
            if (oMsg.getMsgType() == -1)
            {
                ToastUtils.displayTextShort(MsgClientService.this, "不能转发已被撤回的消息");
                return;
            }
            // 所有目标要加密的消息都是一样的,所以等在外面加密
            byte[] bs = sendMessageBefore(oMsg, noticeDB);

            final List<MsgDetail> msgDetails = new ArrayList<MsgDetail>();
            for (String toId : toIds)
            {
                MsgDetail detail = createForwardMsg(oMsg, userId, toType, toId, needBack);
                detail.setBs(bs);
                msgDetails.add(detail);
            }

            // A single task sends to the targets one after another. Each send can wait up to 5 s,
            // so ten targets can take up to 50 s before the toast.
            ThreadUtils.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    int successNum = 0;
                    for (MsgDetail d : msgDetails)
                    {
                        boolean isSuccess = sendMessage(d);
                        if (isSuccess)
                        {
                            successNum++;
                        }
                    }
                    String text = "发送失败";
                    // With 3 targets: 3 successes give success, 1 or 2 give the partial message,
                    // and 0 gives failure. msgDetails is never empty here because toIds was
                    // checked.
                    if (successNum == msgDetails.size())
                    { // 全部成功
                        text = "发送成功";
                    }
                    else if (successNum != 0)
                    {// 部分成功、部分失败
                        text = "部分联系人发送失败";
                    }
                    ToastUtils.displayTextLong2Handler(MsgClientService.this, text, handler);
                }
            });

        }
    }

    // 制作要进行转发的消息实体
    private MsgDetail createForwardMsg(MsgDetail oMsg, String userId, int toType, String toId, int isNotice)
    {
        // Each copy gets a new UUID, the forwarding user as sender, SENDING status, READED voice
        // state and the current time for both dates; isNotice carries needBack.
        MsgDetail detail = new MsgDetail(UUIDUtils.createId(), userId, "", toType, toId, true, oMsg.getMsgType(), oMsg.getContent(),
                new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), isNotice, new Date());
        // contentExt is carried over only for non-text types, while the five contentExt fields
        // that follow are always copied.
        if (detail.getMsgType() != MsgType.TEXT.getValue())
        {
            detail.setContentExt(oMsg.getContentExt());
        }
        detail.setContentExtOne(oMsg.getContentExtOne());
        detail.setContentExtTwo(oMsg.getContentExtTwo());
        detail.setContentExtThree(oMsg.getContentExtThree());
        detail.setContentExtFour(oMsg.getContentExtFour());
        detail.setContentExtFive(oMsg.getContentExtFive());
        return detail;
    }

    /**
     * For images, the payload is contentExt with the first match of the user's stored domain
     * removed. replaceFirst treats the domain as a regex; for example, contentExt "D/a.jpg" with
     * domain "D" gives "/a.jpg". An empty contentExt leaves a zero-length array. All other types
     * encode content as UTF-8.
     */
    private byte[] sendMessageBefore(MsgDetail detail, NoticeDB noticeDB)
    {
        byte[] bs = new byte[0];
        // 图片类型发送contentExt去掉域名后的部分
        if (detail.getMsgType() == MsgType.IMAGE.getValue())
        {// 图片
            if (!Validators.isEmpty(detail.getContentExt()))
            {
                bs = StringUtil.getBytes(detail.getContentExt().replaceFirst(noticeDB.getStringValue("domain"), ""), "utf-8");
            }
        }
        else
        {
            bs = StringUtil.getBytes(detail.getContent(), "utf-8");
        }
        return bs;
    }

    private boolean sendMessage(final MsgDetail detail)
    {
        // The ext JSON is built from the detail and the sender's nickname, so loginedUser must be
        // set before any send.
        String ext = ChatUtils.createExtJson(detail, loginedUser.getNickName());
        byte[] bs = detail.getBs();
        // Only a null payload fails here; a zero-length array from sendMessageBefore is still
        // sent.
        if (bs == null)
        {
            LogUtils.error(TAG, "sendMessage bs is null");
            return false;
        }
        FromClientMsgMessage message = new FromClientMsgMessage(ToType.valueOf(detail.getToType()), detail.getToId(),
                MsgType.valueOf(detail.getMsgType()), bs, "", StoreTypeEnum.CLOUD.getValue());

        message.setExt(ext);

        LogUtils.debug(TAG, "extlength:" + ext.length() + ":"  + ext);

        // Only user-type targets pass their id as toUserId; other target types pass null.
        String toUserId = null;
        if (detail.getToType() == ToType.USER.getValue())
        {
            toUserId = detail.getToId();
        }
        String messageId = detail.getId();

        AbstractMessage m;
        try
        {
            // Waits 5000 ms. A timeout is caught below and returns false, and so does a reply of
            // any other type.
            m = msgClient.sendMessage2WaitResponse(toUserId, messageId, message, 5000L);

            if (m != null && m instanceof FromClientMsgRespMessage)
            {
                FromClientMsgRespMessage respMessage = (FromClientMsgRespMessage) m;
                LogUtils.error(TAG, "sendSuccess");
                // When the reply carries another message id, the method still returns true but
                // stores nothing.
                if (respMessage.getMessageId().equals(messageId))
                { // 返回的消息id和当前发送消息模型的messageId一致时
                    // 数据库中修改发送成功状态
                    LogUtils.error(TAG, "doSuccess");
                    // A receive time of 0 ms in the reply means the server did not accept the
                    // message.
                    if (respMessage.getReceiveTime().getTime() == 0)
                    { // 接收时间为0，发送失败
                        return false;
                    }
                    LogUtils.debug(TAG, "消息发送成功");
                    // cancelStatus 0 moves the copy to UNRECEIVE; any other value leaves the
                    // SENDING status set in createForwardMsg. The status is stored with the
                    // receive time.
                    if(respMessage.getCancelStatus() == 0){
                    	detail.setIsSent(ChatSendEnum.UNRECEIVE.getValue());
                    }
                    detail.setReceiveTime(respMessage.getReceiveTime());
                    doSendSuccess(detail);
                    ChatUtils.noticeToHomePageForLocalRefresh(this); // 刷新消息面板
                }
                return true;
            }
            else
            {
                LogUtils.error(TAG, "sendFailed:return null");
            }
        }
        catch (TimeoutException e)
        {
            LogUtils.error(TAG, "sendFailed:TimeOut");
            e.printStackTrace();
        }
        return false;
    }

    // 发送成功插入数据
    private void doSendSuccess(MsgDetail msg)
    {
        // 保存消息并更新首页会话列表
        DBManager.getMsgDetailDaoAdapter().addDetails(msg);
        // When addHomePageMsgList reports false, the existing conversation entry only gets its
        // modify time updated.
        Boolean result = DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(
                new HomePageMsg(msg.getUserId(), NewMsgTypeEnum.get(msg.getToType()), msg.getToId(), new Date()));

        if (!result)
        {
            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(msg.getToId(), msg.getToType(), msg.getUserId());
        }

        // The broadcast carries the target, the message id and FORWORD_REFRESH=true, so the
        // forward page can update that target's state.
        Intent intent = new Intent("action.other.weixin.business");
        intent.putExtra("toId", msg.getToId());
        intent.putExtra("msg.id", msg.getId());
        intent.putExtra(FORWORD_REFRESH, true);
        sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the given action and MSGCLIENT_SERVICE_CALLBACK=true to signal that
     * background work finished.
     */
    private void noticeBack(String action)
    {
        Intent intent = new Intent(action);
        intent.putExtra(MSGCLIENT_SERVICE_CALLBACK, true);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "onStartCommand");

        if (msgClient == null)
        {
            msgClient = new MsgClient();
        }
        // If the intent carries the same user id as the current user, the method returns without
        // re-initialising. A different id closes the old connection and switches user before init.
        // With no current user, the intent's user is adopted. Without the extra, the last saved
        // user is loaded.
        if (intent != null && intent.getSerializableExtra("LoginUser") != null)
        {
            LoginedUser loginUser = (LoginedUser) intent.getSerializableExtra("LoginUser");
            // 如果是以前登录的用户，则直接返回,否则重新初始化
            if (loginedUser != null && !Validators.isEmpty(loginedUser.getUserId()))
            {
                if (loginedUser.getUserId().equals(loginUser.getUserId()))
                {
                    return START_STICKY;
                }
                else
                {
                    loginedUser = loginUser;
                    msgClient.close();
                }
            }
            else
            {
                loginedUser = loginUser;
            }
        }
        else
        {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        LogUtils.error(TAG, msgClient.toString());
        // 只有当loginUser不为空时，才进行msgClient创建
        if (!BaseActivityUtils.checkLoginedUser(loginedUser))
        {
            initMsgClient();
        }
        // START_STICKY has the system restart the service after it is killed, delivering a null
        // intent, which takes the saved-user branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        LogUtils.debug(TAG, "onDestroy");
        // Closes the connection and its timer, then unregisters all five receivers from onCreate;
        // unregistering a receiver that was never registered would throw IllegalArgumentException.
        msgClient.close();
        msgClient.closeTimer();
        unregisterReceiver(networkReceiver);
        unregisterReceiver(msgClientReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(this.screenLock);
        unregisterReceiver(this.loginUserChangeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // 当msgClient为空或者socket链接未登录，就进行初始化登录
        LogUtils.debug(TAG, "onBind");
        // Binding also starts a login when the client is missing or not logged in, then hands back
        // the local binder.
        if (msgClient == null || !msgClient.isLogined())
        {
            LogUtils.debug(TAG, "onBind---msgClient为空或socket未登录，初始化msgClient");
            initMsgClient();
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtils.debug(TAG, "onUnBind");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent)
    {
        LogUtils.debug(TAG, "onReBind");
        super.onRebind(intent);
    }

    public class AIDLBinder extends IMsgClientService.Stub
    {

        @Override
        public boolean sendSplitedMessages(String toUserName, String messageId, int command, byte[] splitedMessage) throws RemoteException
        {
            // The message is rebuilt from its command and bytes, then split into parts. It is sent
            // only when the client is logged in; otherwise the result is false.
            AbstractMessage message = AbstractMessage.fromBytes(command, splitedMessage);

            AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
            boolean result = false;
            if (msgClient != null && msgClient.isLogined())
            {
                result = msgClient.sendSplitedMessages(toUserName, messageId, messages);
            }
            return result;
        }

        @Override
        public boolean sendMessage(String toUserName, String messageId, int command, byte[] messageByte) throws RemoteException
        {
            AbstractMessage message = AbstractMessage.fromBytes(command, messageByte);
            boolean result = false;
            if (msgClient != null && msgClient.isLogined())
            {
                result = msgClient.sendMessage(toUserName, messageId, message);
            }
            return result;
        }

        @Override
        public SocketResult sendMessage2WaitResponse(String toUserName, String messageId, int command, byte[] messageByte, long timeOutMillis)
                throws RemoteException
        {

            // The thread is logged because this call blocks its caller for up to timeOutMillis.
            LogUtils.debug("ThreadId:socket", "sendForResp :" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName());
            AbstractMessage message = AbstractMessage.fromBytes(command, messageByte);
            SocketResult result = new SocketResult();
            // The network is checked before the login state, so with no network nothing is sent
            // even if the client is logged in. A null reply from a logged-in client gets the same
            // code as not being logged in.
            if (!ContextUtils.hasNetwork(MsgClientService.this))
            {
                result.setErrorCode(3);// 无网络
            }
            else if (msgClient != null && msgClient.isLogined())
            {
                try
                {
                    AbstractMessage resultMessage = msgClient.sendMessage2WaitResponse(toUserName, messageId, message, timeOutMillis);
                    if (resultMessage != null)
                    {
                        result = new SocketResult(resultMessage.getCommand(), resultMessage.getBytes());
                    }
                    else
                    {
                        result.setErrorCode(2);// 未登录netty
                    }
                }
                catch (TimeoutException e)
                {
                    e.printStackTrace();
                    result.setErrorCode(1);// response超时
                }
            }
            else
            { // 客户端未登录
                result.setErrorCode(2);
            }
            return result;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn)
    {
        super.unbindService(conn);
    }

    public MsgClient getMsgClient()
    {
        return msgClient;
    }

    public class MBinder extends Binder
    {

        /**
         * Only works for callers in the same process, which can cast the binder and get this
         * object.
         */
        public MsgClientService getService()
        {
            return MsgClientService.this;
        }
    }

    /**
     * 判断服务是否存活
     * 
     * @param context
     * @return
     */
    public static boolean isAlive(Context context)
    {
        // The match is an exact fully-qualified class-name string, so moving or renaming this
        // class requires updating it. Since API 26, getRunningServices returns only the caller's
        // own services.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 遍历获取正在运行的service
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if (!Validators.isEmpty(runningServiceInfos))
        {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos)
            {
                if (serviceInfo.service.getClassName().equals("com.selmelia.jalvilio.android.service.MsgClientService"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void initMsgClient()
    {
        // The user and context are set before the thread starts, so init sees them.
        if (msgClient == null)
        {
            msgClient = new MsgClient();
        }
        msgClient.setLoginedUser(loginedUser);
        msgClient.setContext(MsgClientService.this);

        // 启动线程
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The server URL is split on ":", so "h:9000" gives address "h" and port 9000. A
                // value without a port throws ArrayIndexOutOfBoundsException, and a non-numeric
                // port throws NumberFormatException, both on this thread.
                String[] strs = StringUtils.split(loginedUser.getWebsiteConfig().getWeixinServerUrl(), ":");
                String serverAddr = strs[0];
                int serverPort = Integer.valueOf(strs[1]);
                String userId = loginedUser.getUserId();
                // The login token is the MD5 of the user id.
                String token = SecurityUtils.encodeByMD5(loginedUser.getUserId());

                // 初始化
                msgClient.init(serverAddr, serverPort, userId, token, handler, new MsgClient.OnLoginSuccessListener()
                {
                    // 登录成功待处理
                    @Override
                    public void doSomething()
                    {
                        LogUtils.debug(TAG, "socket初始化完成，发起通知");
                        Intent intent = new Intent("notification_broadcast");
                        intent.putExtra(LOGINSUCCESS, true);
                        sendBroadcast(intent);
                    }
                });
            }
        });
        thread.setName("msgClientInit");
        thread.start();
    }

    /**
     * Boolean extra key on "notification_broadcast", set to true both after a socket login and
     * when unlocking finds the client already logged in.
     */
    public static final String LOGINSUCCESS = "MsgClient.Service.LoginSuccess";

}
