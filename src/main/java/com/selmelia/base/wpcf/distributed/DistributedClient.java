/*
 * Wraps one WPCFPClient connection to another server in the distributed group. connect builds a
 * new underlying client with a listener, a 10-thread processing pool and a 30-second heartbeat,
 * then connects it. Login and disconnect callbacks keep the logined flag current. On disconnect
 * the client removes itself from the dispatcher and closes the old connection in the background.
 * The send methods stamp version 20 on each message and write through the current connection.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientHandler;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.ForwardMessage;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static final int heartBeatIntervalSeconds = 30;
    private static final int processThreadCount = 10;

    /**
     * Replaced on each init and set to null when a disconnect is handled, so sends after a
     * disconnect have no connection to use.
     */
    private volatile WPCFPClient wpcfpClient;
    private byte[] _extendedInformation;
    /**
     * Written from the login and disconnect callbacks and read by the pool's validation, hence
     * volatile.
     */
    private volatile boolean logined = false;
    private CommServer commServer;
    private final DistributedDispatcher dispatcher;

    private CommUser commUser;
    private WPCFPClientHandler _handler;

    public DistributedClient(CommServer commServer, CommUser commUser, DistributedDispatcher dispatcher) {
        this.commServer = commServer;
        this.dispatcher = dispatcher;
        this.commUser = commUser;
        this._handler = new Handler();
    }

    /**
     * Incoming messages are only logged as hex, and kick-outs are only logged as warnings.
     */
    private class Handler implements WPCFPClientHandler {
        public Handler() {
        }

        @Override
        public void receivedMessage(String clientId, IoSession session, String serverName, String messageId, int command,
                byte[] messageBody) {
            logger.debug(Tools.toDisplayHexString(messageBody));
        }

        @Override
        public void messageResponsed(String clientId, String serverName, String sequence, int status_code, byte[] body) {
        }

        @Override
        public void kickedOutByServer(String clientId, int reason) {
            logger.warn("DistributedClient[{}] kicked out by server!", commServer.getName());
        }
    }

    public boolean isConnecting() {
        return wpcfpClient.isConnecting();
    }

    /**
     * A new client id and a new WPCFPClient are created on every call, so each connect starts a
     * fresh connection.
     */
    private void init() {
        final String clientId = UUIDUtils.createId();

        WPCFPClientListener clientListener = new WPCFPClientListener() {
            @Override
            public void onLogined(String clientId, int status_code) {
                // status code 0 means the login succeeded
                boolean isLogined = status_code == 0 ? true : false;
                onClientLogined(isLogined);
            }

            @Override
            public void onDisconnected(String clientId) {
                onClientDisconnected();
            }
        };
        wpcfpClient = new WPCFPClient(clientId, clientListener);
        wpcfpClient.setExtendedInformation(_extendedInformation);
        wpcfpClient.init(commUser, commServer, null, _handler, Executors.newFixedThreadPool(processThreadCount),
                heartBeatIntervalSeconds);
    }

    public String getServerName() {
        return commServer.getName();
    }

    /**
     * The library's WPCFPException is rethrown wrapped in WpcfException.
     */
    public void connect() throws WpcfException {
        init();

        try {
            wpcfpClient.connect();
        } catch (WPCFPException e) {
            throw new WpcfException(e);
        }
    }

    public void close() {
        this.logined = false;
        wpcfpClient.close();
    }

    private void onClientLogined(boolean logined) {
        this.logined = logined;
        logger.info("DistributedClient[{}] login ,status[{}]", commServer.getName(), logined);
    }

    /**
     * The server is removed from the dispatcher first, then the connection is torn down.
     */
    private void onClientDisconnected() {
        this.logined = false;
        dispatcher.removeClient(commServer.getName());
        if (wpcfpClient != null) {
            wpcfpClient.isKickedOutByServer();
            destroyOldClient();
        }
        logger.error("DistributedClient[{}] disconnected by server!", commServer.getName());
    }

    /**
     * The field is cleared before closing, so a repeated disconnect finds no client. The wait on
     * the close future runs on its own thread, so the disconnect callback returns without
     * blocking.
     */
    private void destroyOldClient() {
        if (wpcfpClient != null) {
            final WPCFPClient oldClient = wpcfpClient;
            wpcfpClient = null;

            new Thread() {
                @Override
                public void run() {
                    CloseFuture future = oldClient.close();
                    if (future != null) {
                        try {
                            future.await();
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }

                    if (future != null && future.isClosed()) {
                        logger.info("session is closed!");
                    }
                };
            }.start();
        }
    }

    /**
     * The hex sequence string is converted to bytes for the message, which is sent through the
     * client's sendMessage rather than written straight to the session.
     */
    public WriteFuture sendMessage(String sequence, int command, byte[] body) {
        CommonMessage message = new CommonMessage();
        message.setSequence(Tools.hexString2bytes(sequence));
        message.setCommand(command);
        message.setBody(body);
        message.setVersion(20);
        return wpcfpClient.sendMessage(message);
    }

    public WriteFuture sendMessage(AbstractMessage message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message.toString());
        }
        message.setVersion(20);
        return wpcfpClient.getSession().write(message);
    }

    /**
     * The original command, body, sequence and recipient are copied into a ForwardMessage. A null
     * fromUserName falls back to this client's own user name.
     */
    public WriteFuture sendForwardMessage(String fromUserName, CommonMessage message) {
        ForwardMessage fm = new ForwardMessage();
        fm.setSequence(message.getSequence());
        fm.setOriginalCommand(message.getCommand());
        fm.setOriginalBody(message.getBody());
        fm.setToUserName(message.getToUserName());
        if (fromUserName == null) {
            fm.setFromUserName(this.commUser.getName());
        } else {
            fm.setFromUserName(fromUserName);
        }
        fm.setVersion(20);

        if (logger.isDebugEnabled()) {
            logger.debug("sendForwardMessage, sequence[{}]", Tools.toHexString(fm.getSequence()));
        }

        return wpcfpClient.getSession().write(fm);
    }

    /**
     * Used by the pool to decide whether a pooled client is still usable.
     */
    public boolean isLogined() {
        return logined;
    }
}
