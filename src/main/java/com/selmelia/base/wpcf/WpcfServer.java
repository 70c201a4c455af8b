/*
 * Wraps WPCFPServer: each constructor builds the server and starts it at once, so a WpcfServer is
 * already accepting connections when the constructor returns, and close stops it. sendMessage
 * packs id, command and body into a CommonMessage addressed to one user name and hands back the
 * write future without waiting for it. Online checks, master status and named distributed maps are
 * passed straight through to the same WPCFPServer.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.distributed.DistConcurrentHashMap;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.WriteFuture;

public class WpcfServer
{

    /**
     * Assigned once by either constructor; both pass 0 as the fourth argument, and the second also
     * passes heartbeat interval and kick policy.
     */
    private final WPCFPServer wpcfpServer;

    /**
     * 服务器初始化
     * 
     * @param serverName
     * @param serverPort
     * @param handler
     * @param processThreadCount
     */
    public WpcfServer(String serverName, int serverPort, WpcfServerHandler handler, int processThreadCount)
    {
        // 初始化WPCFPServer
        wpcfpServer = new WPCFPServer(serverName, serverPort, handler, 0, processThreadCount);

        // 启动WPCFPServer
        wpcfpServer.start();
    }

    /**
     * 服务器初始化
     * @param serverName
     * @param serverPort
     * @param handler
     * @param processThreadCount
     * @param heartBeatIntervalSeconds 客户端心跳间隔时间（秒）
     * @param isKickNewUserWithSameName 同名用户重复登录时的踢下线策略
     */
    public WpcfServer(String serverName, int serverPort, WpcfServerHandler handler, int processThreadCount, int heartBeatIntervalSeconds, boolean isKickNewUserWithSameName)
    {
        // 初始化WPCFPServer
        wpcfpServer = new WPCFPServer(serverName, serverPort, handler, 0, processThreadCount, heartBeatIntervalSeconds, isKickNewUserWithSameName);

        // 启动WPCFPServer
        wpcfpServer.start();
    }

    /**
     * 发送消息
     * 
     * @param toClientUser
     * @param messageId
     * @param command
     * @param messageBody
     * @return
     */
    public WriteFuture sendMessage(String toClientUser, String messageId, int command, byte[] messageBody)
    {
        // A new message per call, so concurrent sends share no message state.
        CommonMessage message = new CommonMessage();
        // The messageId becomes the sequence bytes through Tools.hexString2bytes.
        message.setSequence(Tools.hexString2bytes(messageId));
        message.setCommand(command);
        message.setBody(messageBody);
        message.setToUserName(toClientUser);
        // Every message sent through this class carries version 20.
        message.setVersion(20);

        // The write runs asynchronously; a caller that needs to know it succeeded must wait on or
        // listen to the returned future.
        return wpcfpServer.sendMessage(toClientUser, message);
    }

    /**
     * 关闭
     */
    public void close()
    {
        wpcfpServer.close();
    }

    /**
     * 判断用户是否在线
     * 
     * @param username
     * @return
     */
    public boolean isUserOnline(String username)
    {
        // Asks the wrapped server; the answer can change right after it returns as users log in or
        // out.
        return this.wpcfpServer.isUserOnline(username);
    }

    public boolean isMasterServer()
    {
        return this.wpcfpServer.isMasterServer();
    }

    /**
     * Returns the wrapped server's map for that name; the same name is expected to give the same
     * shared map.
     */
    public DistConcurrentHashMap<String, Object> getDistMap(String mapName)
    {
        return this.wpcfpServer.getDistMap(mapName);
    }
}
