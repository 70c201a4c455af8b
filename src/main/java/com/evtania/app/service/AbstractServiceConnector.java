/*
 * Binds to a Messenger-based service and exchanges Message objects with it. connect() resolves the
 * action to an explicit intent, falling back to the service class, and binds; once connected, the
 * service binder is wrapped in mServiceMessenger and sendMessage posts messages whose replyTo is
 * this connector's own Messenger. Replies arrive through IncomingHandler, which forwards them to
 * this connector's handleMessage. Status changes go to the abstract onStatusChanged, and
 * subclasses also provide the alias used in logs.
 */
package com.evtania.app.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The base of Service Connector Impl.
 */
public abstract class AbstractServiceConnector implements ServiceConnector, ServiceMessageHandler {

    public final String TAG = "Service Connector";

    /**
     * Reply channel handed to the service in replyTo; IncomingHandler holds this connector only
     * weakly.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Non-null only between onServiceConnected and either an unexpected disconnect or
     * disconnect(); sendMessage tests it to decide whether to send or to bind again.
     */
    private Messenger mServiceMessenger = null;

    private boolean mIsBound;

    private final Context context;
    private final String packageName;
    private final String action;
    private final Class<? extends Service> serviceClass;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceMessenger = new Messenger(service);
            // ATTACHED is reported before onConnectionEstablished, the reverse of the AIDL
            // connector's order.
            onStatusChanged(Status.ATTACHED);
            onConnectionEstablished(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mServiceMessenger = null;
            onStatusChanged(Status.DISCONNECTED);
        }
    };

    public AbstractServiceConnector(Context context, String packageName, String action, Class<? extends Service> serviceClass) {
        this.context = context;
        this.packageName = packageName;
        this.action = action;
        this.serviceClass = serviceClass;
    }

    public abstract void onStatusChanged(Status status);

    @Override
    public boolean isBound() {
        return mIsBound;
    }

    public abstract String getAlisa();

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void connect() {
        onStatusChanged(Status.BINDING);
        Intent intent = ServiceCompat.createExplicitFromImplicit(context.getApplicationContext(), new Intent(action));

        // 设置 extras, actions 等参数.
        beforeConnect(intent);

        // 无法解析隐式 Intent 时直接使用服务类.
        if (intent == null) {
            intent = new Intent(context, serviceClass);
        }

        mIsBound = context.getApplicationContext().bindService(
                intent,
                mConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    @Override
    public void disconnect() {
        if (mIsBound) {
            // Cleared before UNBINDING is reported, so a listener calling isBound() then already
            // sees false.
            mIsBound = false;
            onStatusChanged(Status.UNBINDING);

            if (mConnection != null) {
                // Detach our existing connection.
                context.getApplicationContext().unbindService(mConnection);
                // Cleared here because unbindService does not trigger onServiceDisconnected.
                mServiceMessenger = null;
            }
            onConnectionClosed();
        }
    }

    @Override
    public ServiceConnection getServiceConnection() {
        return mConnection;
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        if (mServiceMessenger != null) {
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            msg.replyTo = mMessenger;
            // A send failure is only printed; the caller gets no signal that the message was lost.
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // With no messenger yet, this message is dropped and a new bind is started; it is not
            // kept for resending once connected.
            Log.e(TAG, "Service [" + getAlisa() + "] status: Unknown.");
            connect();
        }
    }

    @Override
    public void beforeConnect(Intent intent) {

    }

    @Override
    public void onConnectionEstablished(ComponentName className, IBinder service) {

    }

    @Override
    public void onConnectionClosed() {

    }

    @Override
    public void onConnectionCrashed() {

    }
}
