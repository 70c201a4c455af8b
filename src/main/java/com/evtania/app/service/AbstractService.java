package com.evtania.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base of the Messenger-bound services. A bind returns the binder of a {@link Messenger} whose
 * handler hands every incoming message to {@link #onReceiveMessage(Message)} on the main looper.
 */
public abstract class AbstractService extends Service {

    public static final String TAG = "NTKO Service";

    private final Messenger mMessenger = new Messenger(new ServiceHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * The messenger clients send to; also usable as a reply target.
     */
    public Messenger getMessenger() {
        return mMessenger;
    }

    /**
     * Called for each message a bound client sends.
     *
     * @param msg the message; its data bundle may be null
     * @throws RemoteException when a reply to the sender fails
     */
    protected abstract void onReceiveMessage(Message msg) throws RemoteException;

    private static final class ServiceHandler extends Handler {
        private final java.lang.ref.WeakReference<AbstractService> service;

        ServiceHandler(AbstractService service) {
            super(Looper.getMainLooper());
            this.service = new java.lang.ref.WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractService target = service.get();
            if (target == null) {
                return;
            }
            try {
                target.onReceiveMessage(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "reply failed: " + e.getMessage(), e);
            }
        }
    }
}
