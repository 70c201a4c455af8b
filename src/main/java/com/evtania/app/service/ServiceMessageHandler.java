/*
 * Receiver for the Messages that IncomingHandler forwards through its weak reference.
 */
package com.evtania.app.service;

import android.os.Message;

public interface ServiceMessageHandler {

    void handleMessage(Message msg);

}
