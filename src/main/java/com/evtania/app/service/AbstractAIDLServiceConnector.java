/*
 * Binds to a service by action for AIDL use, holding one ServiceConnection whose callbacks feed
 * hook methods and status changes. connect() builds the intent, passes it to beforeConnect, then
 * binds through the application context and records the result in mIsBound; disconnect() unbinds
 * that same connection. Subclasses supply onStatusChanged and may override the empty hooks, for
 * example to keep the IBinder given to onConnectionEstablished. Messaging is not offered:
 * sendMessage only logs an error.
 */
package com.evtania.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * The base of AIDL Service Connector Impl.
 */
abstract class AbstractAIDLServiceConnector implements AIDLServiceConnector {

    private final Context context;
    private final String action;
    private final Class<?> serviceClass;
    private final String packageName;

    /**
     * True only after bindService returned true; reset on a null intent and after unbinding, but
     * not when the service process dies.
     */
    private boolean mIsBound;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The hook runs before ATTACHED is reported, so a subclass can store the binder before
            // listeners react.
            onConnectionEstablished(className, service);
            AbstractAIDLServiceConnector.this.onStatusChanged(Status.ATTACHED);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Resolves to the enclosing connector's onStatusChanged; mIsBound stays true, so a
            // later disconnect() still unbinds.
            onStatusChanged(Status.CRASHED);
        }
    };

    public AbstractAIDLServiceConnector(Context context, String action, Class<?> serviceClass, String packageName) {
        this.context = context;
        this.action = action;
        this.serviceClass = serviceClass;
        this.packageName = packageName;
    }

    public abstract void onStatusChanged(Status status);

    @Override
    public boolean isBound() {
        return mIsBound;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void connect() {
        onStatusChanged(Status.BINDING);

        Intent intent;
        // A known package gives an action intent limited to that package; otherwise the first
        // service the package manager matches is used.
        if (packageName != null) {
            intent = new Intent(action);
            intent.setPackage(packageName);
        } else {
            // May be null when nothing matches the action; unlike AbstractServiceConnector there
            // is no fallback to serviceClass here, so nothing is bound then.
            intent = ServiceCompat.createExplicitFromImplicit(context.getApplicationContext(), new Intent(action));
        }
        if (intent == null) {
            mIsBound = false;
            return;
        }

        beforeConnect(intent);

        // BIND_AUTO_CREATE starts the service if needed; the return value tells whether the bind
        // request was accepted.
        mIsBound = context.getApplicationContext().bindService(
                intent,
                mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnect() {
        if (mIsBound) {
            onStatusChanged(Status.UNBINDING);

            if (mConnection != null) {
                context.getApplicationContext().unbindService(mConnection);
                mIsBound = false;
            }
            onConnectionClosed();
        }
    }

    @Override
    public ServiceConnection getServiceConnection() {
        return mConnection;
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

    @Override
    public void sendMessage(int what, Bundle data) {
        // Not supported by AIDL Service.
        Log.e(TAG, "Not Supported On AIDL Service.");
    }
}
