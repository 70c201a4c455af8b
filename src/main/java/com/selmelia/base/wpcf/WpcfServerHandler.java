package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * Implemented by the application; the server calls these for session close, incoming data,
 * acknowledgements and authentication.
 */
public interface WpcfServerHandler {
    /**
     * 某个客户端关闭后回调
     * 
     * @param clientLoginName 客户端认证用户名
     */
    public void onUserSessionClosed(String clientLoginName);

    /**
     * 收到消息
     * 
     * @param session
     * @param loginName 客户端认证用户名
     * @param messageId 消息ID
     * @param command 操作命令
     * @param body
     */
    public void receivedMessage(IoSession session, String loginName, String messageId, int command, byte[] body);

    /**
     * 正常应答后回调
     * 
     * @param loginName 客户端认证用户名
     * @param messageId 消息ID
     * @param command 操作命令
     * @param body
     */
    public void messageResponsed(String loginName, String messageId, int command, byte[] body);

    /**
     * 根据登入名称获取用户登入密码
     * 
     * @param loginName
     * @return
     */
    public String getUserPassword(String loginName, byte[] extendedInformation);

    /**
     * 校验token是否正确
     * 
     * @param loginName
     * @param token
     * @param extendedInformation
     * @return
     */
    public boolean verifyToken(String loginName, String token, byte[] extendedInformation);
    
}
