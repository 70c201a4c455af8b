package com.evtania.app.service;

import android.os.Bundle;

/**
 * This connector is for Service that with Message, Messenger.
 */
public interface ServiceConnector extends BasicServiceConnector {

    /**
     * 向服务发送消息.
     *
     * @param what 操作码
     * @param data 附加数据
     */
    void sendMessage(int what, Bundle data);

}
