package com.evtania.app.service;

/**
 * Service 链接状态改变回调. TODO: 任务回调以描述状态.
 */
public interface ServiceStatusCallback {

    /**
     * @param status 服务状态. 获取状态描述可通过 {@link BasicServiceConnector.Status#asString(BasicServiceConnector.Status)} 方法获得.
     */
    void onStatusChanged(BasicServiceConnector.Status status);

}
