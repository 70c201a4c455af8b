package com.evtania.app.support;

/**
 * Callbacks for binding to and unbinding from the document service.
 */
public interface DocumentServiceBindEvents {
    /**
     * 当文档服务绑定完成后触发此事件
     * @param action 启动时提供的 Action
     */
    void onAttached(String action);

    /**
     * 与文档服务解绑后触发此事件
     * @param action 启动时提供的 Action
     */
    void onDetached(String action);
}
