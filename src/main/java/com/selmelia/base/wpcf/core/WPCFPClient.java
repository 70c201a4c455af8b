/*
 * Drives a single client connection to one CommServer. init must run first: it builds a MINA
 * NioSocketConnector with the protocol codec, a session handler that is given this client, and a
 * keep-alive filter. connect then opens the TCP session, sends a login message and blocks until
 * the session handler reports the result through onLogined or onDisconnected, or until
 * CLIENT_CONNECT_TIMEOUT runs out. Connection state sits in volatile flags that both the caller's
 * thread and MINA's I/O threads read and write. manualClose, set by close or by an interrupted
 * connect, stops disconnects from being reported to the listener.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPClient
{

    /**
     * May be null; when set, onDisconnected removes this client from it under the server's name.
     */
    private ClientSessionManager clientManager;

    private String clientName;

    private CommServer commServer;

    private NioSocketConnector connector;

    private byte[] extendedInformation;

    /**
     * Drives both the keep-alive interval and its timeout; see init.
     */
    private int heartBeatIntervalSeconds;

    private long lastTryConnectingTimeMillis;

    private String password;

    private IoSession session;

    private String token;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * logined becomes true only in onLogined with status 0; onDisconnected and close clear it.
     */
    private volatile boolean logined = false;
    private volatile boolean connected = false;
    /**
     * True from the start of connect until a login result, a disconnect or close; connect's wait
     * loop watches it.
     */
    private volatile boolean connecting = false;
    /**
     * Once true it suppresses the listener's onDisconnected; only close, an interrupted connect or
     * setManualClose change it.
     */
    private volatile boolean manualClose = false;
    /**
     * 1 for password login; setToken switches it to 2 for every later login and never switches it
     * back.
     */
    private volatile int loginType = 1;
    /**
     * Set by kickedOutByServer and cleared again by the next onLogined.
     */
    private volatile boolean kickedOutByServer = false;
    /**
     * Passed to the listener and the session handler so that one of them can serve several
     * clients.
     */
    private final String clientId;

    private final WPCFPClientListener clientListener;

    /**
     * connect waits on it for the login reply, which onLogined or onDisconnected announce.
     */
    private final Object LOGIN_LOCK = new Object();

    public WPCFPClient(String clientId, WPCFPClientListener clientListener)
    {
        this.clientId = clientId;
        this.clientListener = clientListener;
    }

    public void setManualClose(boolean manualClose)
    {
        this.manualClose = manualClose;
    }

    public boolean isManualClose()
    {
        return manualClose;
    }

    public boolean isKickedOutByServer()
    {
        return kickedOutByServer;
    }

    public boolean isConnecting()
    {
        return connecting;
    }

    public boolean isLogined()
    {
        return logined;
    }

    public IoSession getSession()
    {
        return session;
    }

    /**
     * Each call builds a new connector, so init must come before connect, and a client that has
     * been closed cannot be used again.
     */
    public void init(CommUser commUser, CommServer commServer, ClientSessionManager clientManager, WPCFPClientHandler handler,
            ExecutorService taskExecutorForProcess, int heartBeatIntervalSeconds)
    {
        this.commServer = commServer;
        this.clientName = commUser.getName();
        this.clientManager = clientManager;
        this.password = commUser.getPassword();
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;

        // One I/O processor per core plus one; for example, 4 cores give 5.
        connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
        connector.setConnectTimeoutMillis(10 * 1000);
        connector.getSessionConfig().setTcpNoDelay(true);

        // The codec is added first, so on receipt it decodes bytes before the keep-alive filter
        // sees them and can recognize heartbeat message objects.
        connector.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));

        WPCFPClientSessionHandler sessionHandler = new WPCFPClientSessionHandler(this, commServer.getName(), handler, taskExecutorForProcess,
                this.clientId);

        connector.setHandler(sessionHandler);

        // The server's ActiveMessage counts as a request and is answered with an ActiveRespMessage
        // that echoes its sequence; this client's own heartbeats are ActiveMessages with fresh
        // UUID bytes as their sequence.
        KeepAliveFilter keepAliveFilter = new KeepAliveFilter(new KeepAliveMessageFactory()
            {

                @Override
                public boolean isResponse(IoSession session, Object message)
                {
                    return message instanceof ActiveRespMessage;
                }

                @Override
                public boolean isRequest(IoSession session, Object message)
                {
                    return message instanceof ActiveMessage;
                }

                @Override
                public Object getResponse(IoSession session, Object request)
                {
                    ActiveRespMessage arm = new ActiveRespMessage();
                    arm.setSequence(((ActiveMessage) request).getSequence());
                    return arm;
                }

                @Override
                public Object getRequest(IoSession session)
                {
                    ActiveMessage am = new ActiveMessage();
                    am.setSequence(UUIDGenerator.generateBytes());
                    return am;
                }
            }, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());

        keepAliveFilter.setRequestInterval(heartBeatIntervalSeconds);
        // The reply may take two intervals plus one second; for example, an interval of 30 gives a
        // timeout of 61 seconds.
        keepAliveFilter.setRequestTimeout(heartBeatIntervalSeconds * 2 + 1);

        connector.getFilterChain().addLast("keepAlive", keepAliveFilter);

    }

    /**
     * 连接服务器
     * 
     * @return 是否连接认证成功,true: 认证成功 false: 没有认证成功
     * @throws WPCFPException
     */
    public synchronized boolean connect() throws WPCFPException
    {
        // Refuses to run before init or after close, because close disposes the connector.
        if (connector == null) {
            throw new WPCFPException("SocketConnector is null!");
        }
        if (connector.isDisposing() || connector.isDisposed()) {
            throw new WPCFPException("SocketConnector has been disposed already!");
        }

        // Already logged in: returns true at once without touching the network.
        if (!logined) {
            logger.info("Start connect to [" + commServer.getAddress() + ":" + commServer.getPort() + "] ...");
            connecting = true;

            ConnectFuture future = null;
            try {
                future = connector.connect(new InetSocketAddress(commServer.getAddress(), commServer.getPort()));
                logger.debug("client idle time:{}", connector.getSessionConfig().getBothIdleTime());
                // No timeout of its own is passed here; the wait is bounded by the connector's
                // 10-second connect timeout.
                future.await();
                // On a failed connect, getSession throws RuntimeIoException, which the catch below
                // handles.
                this.session = future.getSession();
                connected = true;
            } catch (RuntimeIoException e) {
                logger.error(commServer.getName() + " Failed to connect.", e);
                connecting = false;
                if (clientListener != null) {
                    if (!this.manualClose) {
                        clientListener.onDisconnected(clientId);
                    }
                }
                return false;
            } catch (InterruptedException e) {
                this.manualClose = true;
                Thread.currentThread().interrupt();
                if (future != null) {
                    future.cancel();
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                connecting = false;
                connected = false;
                return false;
            } else {
                if (connected) {
                    logger.info("Finish connect to [" + commServer.getAddress() + ":" + commServer.getPort() + "]");

                    logger.info("Start login ...");
                    // Only writes the login message; the reply arrives later on an I/O thread.
                    doLogin();

                    // The login reply comes on the I/O thread: wait for it (or for the session to
                    // close), at most the connect timeout.
                    synchronized (LOGIN_LOCK) {
                        // The deadline is fixed once, so spurious wakeups do not lengthen the
                        // total wait.
                        long end = System.currentTimeMillis() + WPCFPConstants.CLIENT_CONNECT_TIMEOUT;
                        long left;
                        try {
                            // The loop ends when a login succeeds, when connecting is cleared by a
                            // rejected login, a disconnect or close, or when the time runs out.
                            while (connecting && !logined && (left = end - System.currentTimeMillis()) > 0) {
                                LOGIN_LOCK.wait(left);
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (clientListener == null) {
                        logger.info("Finish login,result [" + logined + "]");
                    }
                }
                // False on timeout, rejection or disconnect; after a timeout, connecting stays
                // true until onLogined, onDisconnected or close clears it.
                return logined;
            }
        } else {
            return true;
        }
    }

    private void doLogin() throws WPCFPException
    {
        LoginMessage loginMessage = new LoginMessage();
        // String.valueOf turns a null clientName into the text "null" rather than throwing.
        String userName = new StringBuilder(String.valueOf(clientName)).toString();
        loginMessage.setUserName(userName);

        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the timestamp
        // uses local time, for example 20240101120000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());
        loginMessage.setTimestamp(timestamp);
        // The user name and timestamp are set on the message before generateUserSign runs on it
        // with the password.
        loginMessage.setUserSigh(loginMessage.generateUserSign(password));
        loginMessage.setSequence(UUIDGenerator.generateBytes());
        // loginType and token come from setToken; the token is null unless it was set.
        loginMessage.setLoginType(loginType);

        loginMessage.setExtendedInformation(extendedInformation);

        loginMessage.setToken(token);
        // The write is asynchronous, and any failure shows up later as a disconnect or a timed-out
        // wait, not as an exception here.
        session.write(loginMessage);
    }

    /**
     * Status 0 means success; any other value, such as 1, leaves logined false, which also ends
     * connect's wait.
     */
    public void onLogined(int loginStatus)
    {
        logined = loginStatus == 0 ? true : false;
        logger.info("Finish login,result [" + logined + "]");
        kickedOutByServer = false;
        if (clientListener != null) {
            // With a listener, the listener hears the result before connecting is cleared.
            clientListener.onLogined(clientId, loginStatus);
            connecting = false;
        } else {
            if (connecting) {
                connecting = false;
            }
        }
        // Wakes connect, which is waiting on the lock.
        synchronized (LOGIN_LOCK) {
            LOGIN_LOCK.notifyAll();
        }
    }

    /**
     * Clears the login state and wakes the waiting connect before cleaning up, so connect returns
     * false without waiting out its timeout.
     */
    public void onDisconnected()
    {
        logined = false;
        if (connecting) {
            connecting = false;
        }
        synchronized (LOGIN_LOCK) {
            LOGIN_LOCK.notifyAll();
        }

        if (clientManager != null) {
            clientManager.removeClient(commServer.getName());
        }

        // A deliberate close is not reported, so the owner can tell a lost link from its own
        // shutdown.
        if (clientListener != null && !this.manualClose) {
            clientListener.onDisconnected(clientId);
        }
    }

    /**
     * manualClose is set before anything is closed, so the disconnect that closing causes is not
     * reported to the listener.
     */
    public CloseFuture close()
    {
        this.manualClose = true;
        connecting = false;
        connected = false;
        logined = false;

        CloseFuture future = null;
        if (connector != null) {
            // Once disposed, the connector makes every later connect throw WPCFPException.
            connector.dispose();
        }
        if (session != null) {
            logger.debug("close WpcfpClient");
            // close(true) closes immediately and drops any writes still queued; the method returns
            // null when there was no session.
            future = session.close(true);
        }

        return future;
    }

    public WriteFuture sendMessage(CommonMessage message)
    {
        // The limit is inclusive: 30720 bytes are allowed and 30721 throw; a null body throws
        // NullPointerException here.
        if (message.getBody().length > 30720) {
            throw new RuntimeException("body length cannot exceed 30720");
        }

        WriteFuture future = null;
        // With no session, the caller gets a future that has already failed with
        // IllegalArgumentException instead of an exception thrown here.
        if (session == null) {
            logger.error("Session is null ,message not sent ! messageId:{}", Tools.toHexString(message.getSequence()));
            future = new DefaultWriteFuture(session);
            future.setException(new IllegalArgumentException("session is null"));
        } else {
            future = session.write(message);
        }

        return future;
    }

    public void kickedOutByServer()
    {
        kickedOutByServer = true;
    }

    /**
     * The token and login type 2 only take effect at the next doLogin.
     */
    public void setToken(String token)
    {
        this.token = token;
        this.loginType = 2;
    }

    public void setExtendedInformation(byte[] extendedInformation)
    {
        this.extendedInformation = extendedInformation;
    }

    /**
     * A missed heartbeat reply closes the session immediately, dropping any queued writes.
     */
    private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler
    {
        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception
        {
            logger.error("Heart Beat timeout!");
            session.close(true);
        }

    }
}
