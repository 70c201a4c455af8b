/*
 * Base for bound services: every bind request gets the binder that the subclass returns from
 * getBinder, whatever the intent carries.
 */
package com.evtania.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * This class is the base class for AIDL Services.
 */
public abstract class AbstractBinderService extends Service {

    public static final String TAG = "NTKO Service";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    protected abstract Binder getBinder();
}
