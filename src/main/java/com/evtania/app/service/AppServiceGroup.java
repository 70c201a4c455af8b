/*
 * Keeps named service connectors in a map keyed by alias and drives them as a group. The add
 * methods build connectors through templateConnector, whose anonymous subclasses forward status
 * changes, and for Messenger connectors incoming messages, to the shared listener together with
 * alias and action. start() binds every unbound connector, disconnectAll() unbinds the bound ones,
 * and clearActions() or destroy() unbinds and then forgets them all. Messages reach only bound
 * Messenger-based connectors.
 */
package com.evtania.app.service;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.utils.RandomStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 服务组.
 */
public class AppServiceGroup implements ServiceGroup {

    private final Context context;
    /**
     * Taken from the context when it implements ServiceListener, else null; every forwarding
     * callback checks for null, so events are then dropped.
     */
    private ServiceListener listener;

    /**
     * Alias to connector; an alias already present is never replaced, so the first registration
     * wins.
     */
    private Map<String, ServiceConnector> connectors = new HashMap<>();

    public AppServiceGroup(Context context) {
        this.context = context;
        if (context instanceof ServiceListener) {
            this.listener = (ServiceListener) context;
        } else {
            Log.w(TAG, "No listener attached!");
        }
    }

    public AppServiceGroup(Context context, ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private ServiceConnector templateConnector(String action, String alisa, Class<? extends Service> serviceClass, String packageName, boolean isAIDLService) {
        ServiceConnector connector;
        if (isAIDLService) {
            // Status reports carry this connector's alias and action so one listener can tell many
            // connectors apart.
            connector = new AIDLServiceConnectorImpl(context, action, serviceClass, packageName, alisa) {
                @Override
                public void onStatusChanged(Status status) {
                    if (listener != null)
                        listener.onStatusChanged(getAlisa(), getAction(), status);
                }
            };
        } else {
            connector = new ServiceConnectorImpl(context, packageName, action, serviceClass, alisa) {
                @Override
                public void onStatusChanged(Status status) {
                    if (listener != null)
                        listener.onStatusChanged(getAlisa(), getAction(), status);
                }

                @Override
                public void handleMessage(Message msg) {
                    if (listener != null)
                        listener.handleMessage(getAlisa(), getAction(), msg);
                }
            };
        }
        return connector;
    }

    @Override
    public ServiceGroup clearActions() {
        disconnectAll();
        connectors.clear();
        return this;
    }

    @Override
    public ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName) {
        // The default alias is seven random letters; the caller can find it afterwards only
        // through getAliasSet.
        return addAction(action, serviceClass, packageName, RandomStringUtils.randomAlphabetic(7), false);
    }

    @Override
    public ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa) {
        return addAction(action, serviceClass, packageName, alisa, false);
    }

    @Override
    public ServiceGroup addAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa, boolean autoStart) {
        // An existing alias makes the call a no-op; the new action, class and package are
        // discarded.
        if (!connectors.containsKey(alisa)) {
            ServiceConnector connector = templateConnector(action, alisa, serviceClass, packageName, false);
            connectors.put(alisa, connector);
            if (autoStart) {
                connector.connect();
            }
        }
        return this;
    }

    @Override
    public ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa) {
        return addAIDLAction(action, serviceClass, packageName, alisa, false);
    }

    @Override
    public ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName, String alisa, boolean autoStart) {
        if (!connectors.containsKey(alisa)) {
            ServiceConnector connector = templateConnector(action, alisa, serviceClass, packageName, true);
            connectors.put(alisa, connector);
            if (autoStart) {
                connector.connect();
            }
        }
        return this;
    }

    @Override
    public ServiceGroup addAIDLAction(String action, Class<? extends Service> serviceClass, String packageName) {
        return addAIDLAction(action, serviceClass, packageName, RandomStringUtils.randomAlphabetic(7));
    }

    @Override
    public ServiceGroup addServiceConnector(ServiceConnector connector, boolean autoStart) {
        String alisa = getAlisa(connector);
        // A connector that is neither ServiceConnectorImpl nor AIDLServiceConnectorImpl yields a
        // null alias and is silently not added.
        if (alisa != null && !connectors.containsKey(alisa)) {
            connectors.put(alisa, connector);
            if (!connector.isBound() && autoStart) // 确保未连接.
                connector.connect();
        }
        return this;
    }

    @Override
    public ServiceGroup addServiceConnector(ServiceConnector connector) {
        return addServiceConnector(connector, false);
    }

    @Override
    public ServiceGroup removeServiceConnector(ServiceConnector connector) {
        String alisa = getAlisa(connector);
        // Removal only forgets the connector; a bound one stays bound until its own disconnect()
        // is called.
        if (connectors.containsKey(alisa)) {
            connectors.remove(alisa);
        }
        return this;
    }

    @Override
    public ServiceGroup start() {
        // Unbound connectors are bound; bound ones are not rebound, and the listener hears
        // BOUND_IGNORE for them instead.
        for (BasicServiceConnector connector : connectors.values()) {
            String alisa = getAlisa(connector);
            if (!connector.isBound()) { // FIXME: 找不到绑定服务时，是否应该返回一个错误值.
                connector.connect();
            } else if (listener != null) {
                listener.onStatusChanged(alisa, connector.getAction(), BasicServiceConnector.Status.BOUND_IGNORE);
            }
        }
        return this;
    }

    @Override
    public void destroy() {
        clearActions();
    }

    @Override
    public void disconnectAll() {
        // Only connectors reporting isBound() are unbound; the map itself is left intact.
        for (String k : connectors.keySet()) {
            ServiceConnector connector = connectors.get(k);
            if (connector.isBound()) {
                connector.disconnect();
            }
        }
    }

    /**
     * Reads the alias by concrete type, since BasicServiceConnector exposes none; the anonymous
     * subclasses made by templateConnector pass these checks.
     */
    private String getAlisa(BasicServiceConnector connector) {
        String alisa = null;
        if (connector != null) {
            if (connector instanceof ServiceConnectorImpl) {
                alisa = ((ServiceConnectorImpl) connector).getAlisa();
            } else if (connector instanceof AIDLServiceConnectorImpl) {
                alisa = ((AIDLServiceConnectorImpl) connector).getAlisa();
            }
        }
        return alisa;
    }

    @Override
    public ServiceGroup sendMessage(String alisa, int what, Bundle data) {
        BasicServiceConnector connector = this.connectors.get(alisa);
        // Unknown aliases, unbound connectors and AIDL connectors are skipped without notice.
        // Right after connect(), isBound() may be true before onServiceConnected has run; in that
        // window the connector's own sendMessage drops the message and calls connect() again.
        if (connector != null && connector.isBound()) {
            if (connector instanceof ServiceConnectorImpl)
                ((ServiceConnectorImpl) connector).sendMessage(what, data);
        }
        return this;
    }

    @Override
    public ServiceGroup sendMessage(String[] alisa, int what, Bundle data) {
        // A null array sends nothing; an alias listed twice is sent to twice.
        if (alisa != null) {
            for (String a : alisa)
                sendMessage(a, what, data);
        }
        return this;
    }

    @Override
    public ServiceGroup sendMessage(int what, Bundle data) {
        // Iterates the live key set; sendMessage does not change the map, so the iteration is not
        // disturbed.
        for (String a : this.connectors.keySet())
            sendMessage(a, what, data);
        return this;
    }

    @Override
    public ServiceConnector getService(String alisa) {
        return this.connectors.get(alisa);
    }

    @Override
    public Set<String> getAliasSet() {
        // Returns the map's live key view, so later additions show through it and removing a key
        // from it removes that connector from the group.
        return this.connectors.keySet();
    }

    public Context getContext() {
        return context;
    }
}
