package com.evtania.app.service;

/**
 * A constants class.
 */
public interface ServiceArgs {

    /**
     * 操作码: 客户端注册服务.
     */
    int MSG_REGISTER_CLIENT = 1;
    /**
     * 操作码: 取消注册
     */
    int MSG_UNREGISTER_CLIENT = 2;
    /**
     * 操作码: 回波.
     */
    int ECHO = 3;
    /**
     * 操作码: 服务端确认注册成功.
     */
    int CONFIRMED = 4;
}
