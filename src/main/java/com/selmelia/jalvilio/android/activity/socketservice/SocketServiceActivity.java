/*
 * Binds to MsgClientService when the activity is created and gives subclasses three ways to send
 * an AbstractMessage through the service's message client: a plain send, a send split into parts,
 * and a send that returns a response message. The ServiceConnection callbacks set and clear
 * msgClientService, and each send method checks that field first. Until onServiceConnected has
 * run, sends return false or null and log which of the service or the message was missing.
 * onDestroy unbinds the same connection object that onCreate bound.
 */
package com.selmelia.jalvilio.android.activity.socketservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.service.MsgClientService;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class SocketServiceActivity extends BaseActivity {

    private static final String TAG = "SocketServiceActivity";
    /**
     * Kept in a field so onDestroy can pass the identical instance to unbindService.
     */
    private ServiceConnection serviceConnection;
    /**
     * Null until onServiceConnected delivers the binder, and null again after
     * onServiceDisconnected; the send methods treat null as "not ready".
     */
    private MsgClientService msgClientService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                msgClientService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only when the bound service hands back its own MBinder object.
                MsgClientService.MBinder mBinder = (MsgClientService.MBinder) service;
                msgClientService = mBinder.getService();
            }
        };
        Intent intent = new Intent(this, MsgClientService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; binding completes
        // asynchronously, so msgClientService is still null when onCreate returns.
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Returns the client's own result; any exception is printed and becomes false, so callers see
     * an error the same way as a refused send.
     */
    protected boolean sendMessage(String toUserName, String messageId, AbstractMessage message) {
        boolean sendSuccess = false;
        if (msgClientService != null && message != null) {
            try {
                sendSuccess = msgClientService.getMsgClient().sendMessage(toUserName, messageId, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Logs the concrete subclass name plus two flags, e.g.
            // "ChatActivity:sendMessage:true:false" means the service is not bound and the message
            // is present.
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendMessage:" + (msgClientService == null) + ":"
                    + (message == null));
        }
        return sendSuccess;
    }

    protected boolean sendSplitedMessages(String toUserName, String messageId, AbstractMessage srcMessage) {
        boolean sendSuccess = false;
        if (msgClientService != null && srcMessage != null) {
            try {
                // The source message is cut into an array and the whole array goes out under a
                // single messageId.
                AbstractMessage[] messages = AbstractMessage.splitBigMessage(srcMessage);
                sendSuccess = msgClientService.getMsgClient().sendSplitedMessages(toUserName, messageId, messages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendSplitedMessages:" + (msgClientService == null) + ":"
                    + (srcMessage == null));
        }
        return sendSuccess;
    }

    /**
     * 超时抛出TimeoutException
     * @throws java.util.concurrent.TimeoutException
     */
    protected AbstractMessage sendForResp(String toUserName, String messageId, AbstractMessage message, long timeOutMillis)
            throws java.util.concurrent.TimeoutException {
        AbstractMessage response = null;
        LogUtils.debug("ThreadId:" + TAG, "sendForResp :" + Thread.currentThread().getId() + ":"
                + Thread.currentThread().getName());
        // timeOutMillis is passed unchanged to the client; the debug line above records the
        // calling thread's id and name.
        if (msgClientService != null && message != null) {
            try {
                response = msgClientService.getMsgClient().sendMessage2WaitResponse(toUserName, messageId, message, timeOutMillis);
            } catch (java.util.concurrent.TimeoutException e) {
                // A timeout is the only failure passed on to the caller, as a new
                // TimeoutException; every other exception is printed and leaves response null.
                throw new java.util.concurrent.TimeoutException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.error(TAG, getClass().getSimpleName() + ":sendForResp:" + (msgClientService == null) + ":"
                    + (message == null));
        }
        // Null here means the service was not bound, the message was null, or a non-timeout error
        // was swallowed.
        return response;
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate and runs before super.onDestroy.
        unbindService(serviceConnection);
        super.onDestroy();
    }

}
