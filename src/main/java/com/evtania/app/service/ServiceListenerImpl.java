/*
 * No-op ServiceListener: both callbacks ignore their arguments, so a subclass can override just
 * the one it needs.
 */
package com.evtania.app.service;

import android.os.Message;

public class ServiceListenerImpl implements ServiceListener {

    public ServiceListenerImpl() {

    }

    @Override
    public void handleMessage(String alisa, String broadcastAction, Message msg) {

    }

    @Override
    public void onStatusChanged(String alisa, String broadcastAction, BasicServiceConnector.Status status) {

    }
}
