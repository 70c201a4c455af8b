/*
 * Keeps one WpcfClient per server name and routes each send by that name. Every client gets its
 * own MultiClientHandler, which forwards pushed messages and send confirmations to the single
 * WpcfMultiClientHandler given at construction. addClient connects at once and registers the
 * client under its name whether or not the connect succeeded. A later sendMessage to that name can
 * therefore reach a client that never logged in. closeAll closes every registered client but
 * leaves them in the map.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfMultiClient  {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * ConcurrentHashMap lets addClient, sendMessage and closeAll run from different threads; it
     * also rejects null keys, so a null serverName makes put or get throw NullPointerException.
     */
    private final Map<String, WpcfClient> clientMap = new ConcurrentHashMap<String, WpcfClient>();
    private final boolean kickedOutByServerNeedReconnect = false;

    private final WpcfMultiClientHandler handler;

    public WpcfMultiClient(WpcfMultiClientHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Adding a name that is already present replaces the map entry without closing the earlier
     * client, which then stays connected but unreachable through this class.
     */
    public void addClient(String serverName, String serverAddr, int serverPort, String loginName, String password, int processThreadCount)
    {
        MultiClientHandler multiClientHandler = new MultiClientHandler();
        WpcfClient wpcfClient = new WpcfClient(serverName, serverAddr, serverPort, loginName, password, multiClientHandler, processThreadCount,
                null);
            // Connect failures of these three kinds are only logged, so the caller cannot tell
            // from addClient whether the connect worked; any other runtime exception propagates
            // and the client is then not registered.
            try {
                wpcfClient.connect();
            } catch (WpcfException e) {
                logger.error(e.getMessage(), e);
            } catch (EntryServerConnectionException e) {
                logger.error(e.getMessage(), e);
            } catch (EntryServerException e) {
                logger.error(e.getMessage(), e);
            }
        // The handler gets its client reference only after connect has returned.
        multiClientHandler.setWpcfClient(wpcfClient);
        clientMap.put(serverName, wpcfClient);
    }

    public void sendMessage(String serverName, String messageId, int command, byte[] messageBody)
    {
        WpcfClient wpcfClient = clientMap.get(serverName);
        // An unknown server name drops the message after logging; nothing is thrown to the caller.
        if (wpcfClient == null) {
            logger.error("Client [" + serverName + "] is null!");
        } else {
            CommonMessage message = new CommonMessage();
            message.setSequence(Tools.hexString2bytes(messageId));
            message.setCommand(command);
            message.setBody(messageBody);
            // The messageId string is passed on as given, with null as the last argument.
            wpcfClient.sendMessage(messageId, command, messageBody, null);
        }
    }

    /**
     * Entries stay in clientMap after closing, so a later sendMessage still finds the closed
     * client.
     */
    public void closeAll()
    {
        for (WpcfClient client : clientMap.values()) {
            client.close();
        }
    }

    /**
     * One instance per added client; each forwards to the shared outer handler, passing on the
     * serverName it receives.
     */
    private class MultiClientHandler implements WpcfClientHandler
    {

        WpcfClient wpcfClient;

        public void setWpcfClient(WpcfClient wpcfClient)
        {
            this.wpcfClient = wpcfClient;
        }

        public MultiClientHandler()
        {
        }

        @Override
        public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody)
        {
            handler.receivedMessage(session, serverName, messageId, command, messageBody);
        }

        @Override
        public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody)
        {
            handler.messageResponsed(serverName, messageId, command, messageBody);
        }

        @Override
        public void kickedOutByServer()
        {
            // A kick is only logged here; no other action is taken in this class.
            logger.error("Kicked out by server,ready to relogin...");
        }
    }
}
