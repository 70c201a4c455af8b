/*
 * Acts as the MINA handler for a messaging server: it registers each connection, authenticates its
 * LoginMessage, settles clashes between logins with the same name, and routes traffic to the
 * application handler or to peer servers. Session attributes carry the shared state: "userName"
 * holds the logged-in CommUser, "ver" the protocol version, and two marker keys record why a
 * session is closing. CommonMessage and locally handled ForwardMessage traffic becomes a
 * CommonProcessTask on a fixed thread pool, which calls the handler. Server-to-server forwards are
 * written straight to the target's local session. messageSent and sessionClosed then finish what
 * login and kick handling began, by closing refused sessions and deciding whether the handler
 * hears about a closed session.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.ForwardMessage;
import com.selmelia.base.wpcf.message.ForwardRespMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.message.RemoveDistMapKeyMessage;
import com.selmelia.base.wpcf.message.RemoveDistMapKeyRespMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server Session Handler
 */
public class WPCFPServerSessionHandler extends IoHandlerAdapter {
    /**
     * Session attribute key, set to true on a session that was kicked because another server asked
     * for it; sessionClosed reads it only when SESSION_CLOSING is also set.
     */
    private static final String IS_DISTRIBUTED_QUIT = "dist.quit";
    /**
     * Session attribute key, set to true on a session that is being kicked because of a same-name
     * login; sessionClosed passes it to removeSession and uses it to decide whether to notify the
     * handler.
     */
    private static final String SESSION_CLOSING = "session.closing";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final String serverName;
    private final DistributedDispatcher dispatcher;

    /**
     * Runs CommonProcessTask instances off the thread that calls messageReceived; the pool size is
     * chosen in the constructor.
     */
    private final ExecutorService taskExecutorForProcess;
    private final ServerSessionManager sessionManager;

    private final WpcfServerHandler handler;

    /**
     * Default used when a login gives no valid kick type: true refuses the new login, false
     * removes the old session in its favour.
     */
    private boolean isKickNewUserWithSameName = true;
    /**
     * SO_LINGER value from config; sessionCreated applies it only when it is zero or more.
     */
    private int soLinger;
    /**
     * Logs every sent and received message at debug level under the logger name "loggerDetail".
     */
    private Logger loggerDetail = null;

    public WPCFPServerSessionHandler(String serverName, WpcfServerHandler handler, int processThreadCount,
                    ServerSessionManager sessionManager, boolean isKickNewUserWithSameName, DistributedDispatcher dispatcher) {
        super();
        loggerDetail = LoggerFactory.getLogger("loggerDetail");
        this.serverName = serverName;
        this.dispatcher = dispatcher;

        // A positive configured count wins; otherwise the argument is used, so config 0 with
        // argument 8 gives eight threads. If both are zero or less, newFixedThreadPool throws
        // IllegalArgumentException.
        int configuredThreadCount = WPCFPConfig.getInstance().getProcessThreadCount();
        if (configuredThreadCount > 0) {
            taskExecutorForProcess = Executors.newFixedThreadPool(configuredThreadCount);
        } else {
            taskExecutorForProcess = Executors.newFixedThreadPool(processThreadCount);
        }
        this.sessionManager = sessionManager;
        this.handler = handler;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;
        soLinger = WPCFPConfig.getInstance().getSoLinger();
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        // The cast assumes a socket transport, since SO_LINGER exists only on socket configs.
        SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
        if (soLinger >= 0) {
            cfg.setSoLinger(soLinger);
        }
    }

    @Override
    public void sessionOpened(IoSession session) {
        // A new session starts unauthenticated; "userName" holds a CommUser only after a
        // successful login, and "ver" stays 20 until a LoginMessage replaces it.
        session.setAttribute("userName", null);
        session.setAttribute("ver", new Integer(20));
        sessionManager.addSession(UUIDUtils.createId(), session);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }
        // Closing only after the write has gone out lets a refused client receive its non-zero
        // status first, including the statuses 8 and 9 set for same-name rejections. A written
        // QuitRespMessage likewise ends the session.
        if (message instanceof LoginRespMessage) {
            LoginRespMessage sm = (LoginRespMessage) message;
            if (sm.getStatus() != 0) {
                session.close(true);
            }
        } else if (message instanceof QuitRespMessage) {
            session.close(true);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }
        if (message instanceof CommonMessage) {
            CommonMessage rm = (CommonMessage) message;
            // Reads the CommUser stored by a successful login.
            CommUser commUser = (CommUser) session.getAttribute("userName");
            sessionManager.processCommonMessageSent(commUser.getName());

            // A message with no recipient, or one whose recipient is online here, is handled
            // locally. Otherwise the dispatcher tries to forward it to another server, and a false
            // result falls back to local handling, so a message to an offline user still reaches
            // the handler.
            String toUserName = rm.getToUserName();
            if (toUserName == null) {
                taskExecutorForProcess.submit(new CommonProcessTask(session, commUser, rm));
            } else {
                if (sessionManager.isUserOnline(toUserName, null)) {
                    taskExecutorForProcess.submit(new CommonProcessTask(session, commUser, rm));
                } else if (!dispatcher.sendForwardMessage(rm, commUser.getName())) {
                    taskExecutorForProcess.submit(new CommonProcessTask(session, commUser, rm));
                }
            }
        }

        // This is a new if chain, separate from the CommonMessage test above; the branches below
        // are mutually exclusive with each other.
        if (message instanceof ForwardMessage) {
            ForwardMessage rm = (ForwardMessage) message;
            // Rebuilds the wrapped CommonMessage from the forward's original command, body,
            // sequence, recipient and version.
            CommonMessage cm = new CommonMessage();
            cm.setBody(rm.getOriginalBody());
            cm.setCommand(rm.getOriginalCommand());
            cm.setSequence(rm.getSequence());
            cm.setToUserName(rm.getToUserName());
            cm.setVersion(rm.getVersion());

            CommUser commUser = (CommUser) session.getAttribute("userName");
            sessionManager.processCommonMessageSent(commUser.getName());

            if (logger.isDebugEnabled()) {
                logger.debug("Received ForwardMessage, sequence[{}]", Tools.toHexString(rm.getSequence()));
            }
            // 返回转发消息告知对方消息已收到
            ForwardRespMessage frm = new ForwardRespMessage();
            frm.setSequence(rm.getSequence());
            frm.setStatus(0);
            // The status 0 acknowledgement goes out before the message is handled, whatever the
            // result of that handling.
            session.write(frm);

            // Both the claimed sender and the authenticated connection must carry the "$$$server"
            // prefix. Only then is the message a peer server's delivery to a user connected here.
            if (rm.getFromUserName().startsWith("$$$server") && commUser.getName().startsWith("$$$server")) {// 服务器端发过来的消息
                IoSession is = sessionManager.getSessionByUserName(rm.getToUserName(), null);
                if (is != null) {
                    // Command 2 is the kick request built in processSameUserLogined, with the kick
                    // reason in body[0].
                    if (2 == cm.getCommand()) {
                        // 踢出原因： 1：踢出 2：静默踢出
                        QuitMessage qm = new QuitMessage();
                        qm.setReason(cm.getBody()[0]);
                        qm.setSequence(cm.getSequence());

                        // Both branches write the same QuitMessage; only the logged wording
                        // differs between a silent kick (2) and a normal kick.
                        if (2 == qm.getReason()) {
                            is.write(qm);
                            String warningMessage = "分布式环境下，同名老用户：[" + rm.getToUserName() + "]，IP：[" + is.getRemoteAddress() + "]，已经登录，被静默踢出！";
                            logger.warn(warningMessage);
                        } else {
                            is.write(qm);
                            String warningMessage = "分布式环境下，同名老用户：[" + rm.getToUserName() + "]，IP：[" + is.getRemoteAddress() + "]，已经登录，被踢出！";
                            logger.warn(warningMessage);
                        }

                        // The session is only marked here; it closes when the client answers with
                        // QuitRespMessage. Setting IS_DISTRIBUTED_QUIT makes sessionClosed still
                        // notify the handler.
                        is.setAttribute(SESSION_CLOSING, true);

                        is.setAttribute(IS_DISTRIBUTED_QUIT, true);
                    } else {
                        // Any other command is delivered unchanged to the local user's session.
                        is.write(cm);
                    }

                } else {
                    // The target is not connected here, so the message is dropped even though it
                    // was already acknowledged.
                    logger.warn("ForwardMessage has not sent,sequence[{}]", Tools.toHexString(cm.getSequence()));
                }
            } else {
                // This is not a peer delivery, so the message goes through the same local
                // processing as a CommonMessage.
                CommUser cu = new CommUser();
                // only a server session sends on behalf of another user
                cu.setName(commUser.getName().startsWith("$$$server") ? rm.getFromUserName() : commUser.getName());
                taskExecutorForProcess.submit(new CommonProcessTask(session, cu, cm));
            }
        }

        else if (message instanceof RemoveDistMapKeyMessage) {
            RemoveDistMapKeyMessage rdkm = (RemoveDistMapKeyMessage) message;
            // Applies a peer server's removal of a distributed map key to the local copy, then
            // acknowledges with status 0.
            dispatcher.getDistMapFactory().remoteRemoveMapKey(rdkm.getMapName(), rdkm.getKey());
            if (logger.isDebugEnabled()) {
                logger.debug("received RemoveDistMapKeyMessage :{},{}", rdkm.getMapName(), rdkm.getKey());
            }
            RemoveDistMapKeyRespMessage resp = new RemoveDistMapKeyRespMessage();
            resp.setSequence(rdkm.getSequence());
            resp.setStatus(0);
            session.write(resp);

        } else if (message instanceof LoginMessage) {
            LoginMessage rm = (LoginMessage) message;
            // The client's declared version replaces the default 20 set in sessionOpened.
            session.setAttribute("ver", new Integer(rm.getVersion()));

            String userName = rm.getUserName();
            LoginRespMessage apm = new LoginRespMessage();
            apm.setSequence(rm.getSequence());

            CommUser commUser = new CommUser();
            commUser.setName(userName);

            // The extended information is trimmed and split on "|", and only a result of exactly
            // three fields is used. For example, "x|dev1|0" gives deviceId "dev1" and kickUserType
            // 0; a non-numeric third field makes parseInt throw.
            String[] extInfos = null;
            if (rm.getExtendedInformation() != null) {
                extInfos = Tools.trim(rm.getExtendedInformation()).split("\\|");
            }

            // -1 means no per-login override of the kick policy.
            int kickUserType = -1;
            String deviceId = null;
            if (extInfos != null && extInfos.length == 3) {
                deviceId = extInfos[1];
                kickUserType = Integer.parseInt(extInfos[2]);
            }

            // Login type 1 checks a password signature and a timestamp, and type 2 checks a token.
            // Other types get no status set here.
            if (1 == rm.getLoginType()) {
                String password;
                // Peer servers share the peer password from config; ordinary users' passwords come
                // from the application handler.
                if (userName.startsWith("$$$server")) {
                    password = WPCFPConfig.getInstance().getPeerPassword();
                } else {
                    password = handler.getUserPassword(userName, rm.getExtendedInformation());
                }
                commUser.setPassword(password);
                byte[] tempUserSign = rm.generateUserSign(password);
                // Clears any earlier identity, so a failed re-login on this session leaves it
                // unauthenticated.
                session.setAttribute("userName", null);
                if (tempUserSign == null) {
                    apm.setStatus(1);
                } else {
                    // Statuses: 0 accepted, 1 bad or missing signature, 2 timestamp out of range,
                    // 4 token rejected, and 8 or 9 for a refused same-name login. Any non-zero
                    // status closes the session in messageSent.
                    if (Arrays.equals(tempUserSign, rm.getUserSigh())) {
                        // 验证时间戳
                        boolean validateTimestamp = validateTimestamp(userName, rm.getTimestamp());
                        if (!validateTimestamp) {
                            apm.setStatus(2);// 时间戳禁止登录
                        } else {
                            processSameUserLogined(session, userName, apm, commUser, kickUserType, deviceId);
                        }
                    } else {
                        apm.setStatus(1);
                    }
                }
            } else if (2 == rm.getLoginType()) {
                boolean verifyResult = handler.verifyToken(userName, rm.getToken(), rm.getExtendedInformation());
                if (verifyResult) {
                    processSameUserLogined(session, userName, apm, commUser, kickUserType, deviceId);
                } else {
                    apm.setStatus(4);
                }
            }
            session.write(apm);
        } else if (message instanceof QuitRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("messageReceived QuitRespMessage");
            }
            session.close(true);
        } else if (message instanceof ForwardRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("messageReceived ForwardRespMessage");
            }
        }
    }

    /**
     * Resolves a login whose name may already be online, then either accepts it with status 0 or
     * marks it refused. Acceptance records the CommUser on the session, in the session manager and
     * with the dispatcher; any earlier session is kicked locally or through a peer server.
     */
    private void processSameUserLogined(IoSession session, String userName, LoginRespMessage apm, CommUser commUser, int kickUserType, String deviceId) {
        boolean isKickNewUser;
        // kickUserType 0 keeps the new login and 1 refuses it; -1 and any other value fall back to
        // the default. For example, 5 with the default true refuses the new login.
        if (kickUserType == -1) {
            isKickNewUser = this.isKickNewUserWithSameName;
        } else if (kickUserType == 0) {
            isKickNewUser = false;
        } else if (kickUserType == 1) {
            isKickNewUser = true;
        } else {
            isKickNewUser = this.isKickNewUserWithSameName;
        }

        if (!isKickNewUser) {// 踢出老用户
            StringWrap sw = new StringWrap();
            // The StringWrap receives the device id stored with the earlier session.
            IoSession sessionBefore = sessionManager.getSessionByUserName(userName, sw);
            if (sessionBefore != null) {
                String oldDeviceId = sw.getStr();
                // 同一设备静默踢出（原因 2），否则踢出（原因 1）
                QuitMessage qm = new QuitMessage();
                // The same device gets a silent kick (reason 2); a different or unknown device
                // gets reason 1.
                if (isEques(deviceId, oldDeviceId)) {
                    qm.setReason(2);
                    String warningMessage = "同名老用户：[" + userName + "]，IP：[" + sessionBefore.getRemoteAddress() + "]，已经登录，被静默踢出！";
                    logger.warn(warningMessage);
                } else {
                    qm.setReason(1);
                    String warningMessage = "同名老用户：[" + userName + "]，IP：[" + sessionBefore.getRemoteAddress() + "]，已经登录，被踢出！";
                    logger.warn(warningMessage);
                }

                qm.setSequence(UUIDGenerator.generateBytes());
                // The old session is only marked as closing; it closes once its client replies
                // with QuitRespMessage.
                sessionBefore.write(qm);
                sessionBefore.setAttribute(SESSION_CLOSING, true);
            } else if (dispatcher.isDistributedEnabled()) {
                StringWrap dw = new StringWrap();
                boolean isUserOnline = dispatcher.isUserOnline(userName, dw);
                String oldDeviceId = dw.getStr();

                if (isUserOnline) {// 通知其他服务器踢出老用户
                    CommonMessage cm = new CommonMessage();
                    cm.setCommand(2);
                    cm.setToUserName(userName);
                    if (isEques(deviceId, oldDeviceId)) {
                        cm.setBody(new byte[] { 2 });
                    } else {
                        cm.setBody(new byte[] { 1 });
                    }
                    // A fresh sequence and version 20 match what the receiving server copies into
                    // its QuitMessage.
                    cm.setSequence(UUIDGenerator.generateBytes());
                    cm.setVersion(20);
                    dispatcher.sendForwardMessage(cm, null);

                    String warningMessage = "分布式环境下，同名老用户：[" + userName + "]，已经登录，跨服务器通知将被踢出！";
                    logger.warn(warningMessage);
                }
            }
            // The new login is accepted whether or not an earlier session was found.
            apm.setStatus(0);
            session.setAttribute("userName", commUser);
            sessionManager.modifySession(session, commUser, deviceId);
            dispatcher.uploadWpcfUser(userName, deviceId);
        } else {// 踢出新用户
            StringWrap dw = new StringWrap();
            // This branch asks only the dispatcher whether the name is online, and does not look
            // up a local session first.
            Boolean isUserAlreadyLogin = dispatcher.isUserOnline(userName, dw);
            String oldDeviceId = dw.getStr();

            if (isUserAlreadyLogin) {
                // Status 9 (same device) or 8 (other device) refuses the login. The closing mark
                // stops sessionClosed from notifying the handler, and messageSent closes the
                // session once the response is written.
                if (isEques(deviceId, oldDeviceId)) {
                    apm.setStatus(9);
                    String warningMessage = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被静默踢出！";
                    logger.warn(warningMessage);
                    session.setAttribute(SESSION_CLOSING, true);
                } else {
                    apm.setStatus(8);
                    String warningMessage = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                    logger.warn(warningMessage);
                    session.setAttribute(SESSION_CLOSING, true);
                }

            } else {
                apm.setStatus(0);
                session.setAttribute("userName", commUser);
                sessionManager.modifySession(session, commUser, deviceId);
                dispatcher.uploadWpcfUser(userName, deviceId);
            }
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        // Any idle status closes the session.
        logger.info("[" + serverName + "]Disconnecting the idle.");
        session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        logger.error(cause.getMessage(), cause);
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        session.removeAttribute("ver");
        final CommUser u = (CommUser) session.removeAttribute("userName");
        // A missing flag means an ordinary disconnect rather than a kick.
        Boolean sessionClosing = (Boolean) session.removeAttribute(SESSION_CLOSING);
        if (sessionClosing == null) {
            sessionClosing = false;
        }
        final String uuid = (String) session.removeAttribute("sessionName");
        // The manager receives the id stored under "sessionName" together with the closing flag.
        sessionManager.removeSession(session, uuid, sessionClosing);

        // An ordinary close always notifies the handler. A kicked session notifies it only when
        // the kick came from another server, so a local same-name kick closes silently. Each
        // notification runs on its own new thread, so the handler callback does not run inside
        // sessionClosed.
        if (sessionClosing) {
            Boolean isDistQuit = (Boolean) session.removeAttribute(IS_DISTRIBUTED_QUIT);
            if (isDistQuit == null) {
                isDistQuit = false;
            }
            if (isDistQuit) {
                final String username;
                // A session that never logged in reports an empty name.
                if (u == null) {
                    username = "";
                } else {
                    username = u.getName();
                }
                new Thread() {
                    @Override
                    public void run() {
                        WPCFPServerSessionHandler.this.handler.onUserSessionClosed(username);
                    }
                }.start();
            } else {
                logger.warn("sessionClosed is not trigged handler.onUserSessionClosed()");
            }
        } else {
            final String username = (u == null ? "" : u.getName());
            new Thread() {
                @Override
                public void run() {
                    WPCFPServerSessionHandler.this.handler.onUserSessionClosed(username);
                }
            }.start();
        }

        // dispose runs after the notification thread starts, and that thread uses only the
        // captured name string.
        if (u != null) {
            logger.info("user[{}]'s session is closed", new Object[] { u.getName() });
            u.dispose();
        }
        super.sessionClosed(session);
    }

    /**
     * 判断deviceId 是否相同，相同返回true,不相同或deviceId为null返回false
     */
    private boolean isEques(String deviceId, String oldDeviceId) {
        // A null new deviceId never matches, even when the old one is also null.
        return deviceId == null ? false : deviceId.equals(oldDeviceId);
    }

    /**
     * Parses the timestamp as yyyyMMddHHmmss and accepts it when DateUtils.compareHourAndMinute
     * against now is within 480 in either direction. An unparsable value is logged and returns
     * false, which gives login status 2.
     */
    private boolean validateTimestamp(String userName, String timestamp) {
        boolean isValid = false;// 时间戳是否有效，允许相差 480 分钟（8小时）
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date timestampDate = dateFormat.parse(timestamp);
            int minuteDiff = DateUtils.compareHourAndMinute(timestampDate, new Date());
            if (Math.abs(minuteDiff) <= 480) {
                isValid = true;
            }
        } catch (ParseException e) {
            logger.error("validateTimestamp error:", e);
        }
        return isValid;
    }

    /**
     * Delivers one CommonMessage to the application handler on the pool. A negative command is a
     * response and goes to messageResponsed; zero or more goes to receivedMessage along with the
     * session. The sequence bytes are passed as a hex string.
     */
    class CommonProcessTask implements Runnable {
        private final IoSession session;
        private final CommonMessage rm;
        private final CommUser commUser;

        public CommonProcessTask(IoSession session, CommUser commUser, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
            this.commUser = commUser;
        }

        @Override
        public void run() {
            try {
                if (rm.getCommand() < 0) {
                    handler.messageResponsed(commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody());
                } else {
                    handler.receivedMessage(session, commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(), rm.getBody());
                }
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * 1，2，6，3，0 从小到大排序
     */
    public static void main(String[] args) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        list.add(2);
        list.add(6);
        list.add(3);
        list.add(0);

        Collections.sort(list, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {

                // Subtraction is a safe comparison for small values like these, so the list prints
                // as [0, 1, 2, 3, 6].
                return o1 - o2;
            }
        });
        System.out.println((list));
    }

}
