package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 异步消息返回
 *
 */
public interface WpcfClientHandler {
    /**
     * 收到消息
     *
     * @param serverName
     * @param messageId
     * @param command
     * @param messageBody
     */
    void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody);

    /**
     * 回复消息
     *
     * @param serverName
     * @param messageId
     * @param command
     * @param messageBody
     */
    void messageResponsed(String serverName, String messageId, int command, byte[] messageBody);

    /**
     * 通知被踢掉
     */
    void kickedOutByServer();
}
