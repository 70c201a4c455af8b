package com.evtania.app.service;

import android.os.Message;

/**
 * 连接服务状态监听器.
 */
public interface ServiceListener {

    /**
     * Receives replies from a Messenger service, tagged with the connector's alias and action.
     */
    void handleMessage(String alisa, String broadcastAction, Message msg);

    /**
     * 服务状态改变回调.
     *
     * @param broadcastAction 与服务链接的 broadcastAction
     * @param status 当前服务状态, 通过 {@link BasicServiceConnector.Status#asString(BasicServiceConnector.Status)} 方法可以获取状态对应的字符串
     */
    void onStatusChanged(String alisa, String broadcastAction, BasicServiceConnector.Status status);

}
