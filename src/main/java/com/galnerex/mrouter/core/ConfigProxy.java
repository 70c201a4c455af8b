package com.galnerex.mrouter.core;

import com.galnerex.mrouter.callback.IRefreshCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the module screens that the shared configuration (user, token, addresses) has changed, so
 * that they reload. Screens register with {@link #addRefreshCallback(IRefreshCallback)}; the host
 * calls {@link #notifyRefresh()} after it has filled the new values.
 */
public class ConfigProxy {

    private static ConfigProxy sConfigProxy;

    private final List<IRefreshCallback> mRefreshCallbacks = new ArrayList<>();

    private ConfigProxy() {
    }

    public static synchronized ConfigProxy getInstance() {
        if (sConfigProxy == null) {
            sConfigProxy = new ConfigProxy();
        }
        return sConfigProxy;
    }

    /**
     * A callback already registered is not added twice.
     */
    public synchronized void addRefreshCallback(IRefreshCallback callback) {
        if (callback != null && !mRefreshCallbacks.contains(callback)) {
            mRefreshCallbacks.add(callback);
        }
    }

    public synchronized void removeRefreshCallback(IRefreshCallback callback) {
        mRefreshCallbacks.remove(callback);
    }

    /**
     * Calls every registered callback, on the caller's thread.
     */
    public void notifyRefresh() {
        List<IRefreshCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mRefreshCallbacks);
        }
        for (IRefreshCallback callback : callbacks) {
            callback.onRefresh();
        }
    }
}
