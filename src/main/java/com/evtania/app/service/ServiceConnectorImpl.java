/*
 * Messenger-based connector that only adds a settable alias on top of AbstractServiceConnector;
 * status and failure callbacks do nothing, so observers come from overriding them, as
 * AppServiceGroup does.
 */
package com.evtania.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Template implementation of a connector to control a service.
 */
public class ServiceConnectorImpl extends AbstractServiceConnector {

    /**
     * Returned by getAlisa; AppServiceGroup reads it when adding, so changing it later does not
     * re-key the group's map.
     */
    private String alisa;

    public ServiceConnectorImpl(Context context, String packageName, String action, Class<? extends Service> serviceClass, String alisa) {
        super(context, packageName, action, serviceClass);
        this.alisa = alisa;
    }

    @Override
    public void onStatusChanged(Status status) { }

    @Override
    public void connectionFailed(Intent intent) { }

    @Override
    public void handleMessage(Message msg) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public String getAlisa() {
        return alisa;
    }

    public void setAlisa(String alisa) {
        this.alisa = alisa;
    }
}
