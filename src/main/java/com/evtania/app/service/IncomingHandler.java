package com.evtania.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a {@link ServiceMessageHandler}.
 */
/*package*/ class IncomingHandler extends Handler {

    /**
     * Constructor for handler.
     * @param service ServiceMessageHandler to attach to Handler.
     */
    public IncomingHandler(ServiceMessageHandler service) {
        // Weak reference, so a queued message does not keep the connector from being collected;
        // later messages are then dropped.
        mService = new WeakReference<>(service); // 创建一个弱引用, 避免 Handler 强引用服务对象.
    }

    /**
     * Constructor for handler with a given looper.
     *
     * @param service ServiceMessageHandler to attach to Handler.
     * @param looper The looper to run on.
     */
    public IncomingHandler(ServiceMessageHandler service, Looper looper) {
        super(looper);
        mService = new WeakReference<>(service);
    }

    private final WeakReference<ServiceMessageHandler> mService;

    @Override
    public void handleMessage(Message msg) {
        ServiceMessageHandler service = mService.get();
        // Null once the handler target is collected; the message is silently ignored.
        if (service != null) {
            service.handleMessage(msg);
        }
    }
}
