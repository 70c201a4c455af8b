package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * Callbacks shared by every client of a WpcfMultiClient; clientName carries the serverName given
 * to addClient.
 */
public interface WpcfMultiClientHandler
{

    /**
     * 收到推送消息
     * 
     * @param session
     * @param clientName
     * @param messageId
     * @param command
     * @param messageBody
     */
    public void receivedMessage(IoSession session, String clientName, String messageId, int command, byte[] messageBody);

    /**
     * 发送成功
     * 
     * @param clientName
     * @param messageId
     * @param command
     * @param messageBody
     */
    public void messageResponsed(String clientName, String messageId, int command, byte[] messageBody);

   
}
