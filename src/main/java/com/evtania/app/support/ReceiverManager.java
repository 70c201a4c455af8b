package com.evtania.app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * BroadcastReceiver的统一管理器。
 */

public class ReceiverManager {

    /**
     * Single process-wide instance; the context from the first init call is kept until it is
     * cleared or collected, and the next init then makes a new instance.
     */
    private static ReceiverManager ref;

    private WeakReference<Context> context;
    /**
     * Static, so the registration list is shared across the instance and holds strong references
     * until the receivers are unregistered.
     */
    private static List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    private ReceiverManager(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * 初始化
     *
     * @param context context
     * @return manager
     */
    public static synchronized ReceiverManager init(Context context) {
        // A later init with a different context still returns the first instance and its context
        // while that context is still held.
        if (ref == null || ref.context.get() == null) {
            ref = new ReceiverManager(context);
        }
        return ref;
    }

    /**
     * 注册广播接收器
     *
     * @param receiver     广播接受器
     * @param intentFilter 事件过滤器
     * @return intent
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {

        // Only a weak reference is kept, so once the context is collected registration silently
        // returns null.
        Context ctx = context.get();

        Intent intent = null;
        // A receiver that is already registered is not registered again, and the call returns null
        // instead of a sticky intent.
        if (ctx != null && !isReceiverRegistered(receiver)) {
            receivers.add(receiver);
            intent = ctx.registerReceiver(receiver, intentFilter);
        }
        return intent;
    }

    /**
     * 反注册
     *
     * @param receiver receiver
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {

        Context ctx = context.get();
        // Unknown receivers are skipped, which avoids the IllegalArgumentException the platform
        // throws for unregistered ones.
        if (ctx != null && isReceiverRegistered(receiver)) {
            receivers.remove(receiver);
            ctx.unregisterReceiver(receiver);
        }
    }

    /**
     * 是否已注册过此实例
     *
     * @param receiver receiver
     * @return true/false
     */
    private boolean isReceiverRegistered(BroadcastReceiver receiver) {
        return receivers.contains(receiver);
    }

    /**
     * 清除
     */
    public void clear() {
        // iterate over a copy: unregisterReceiver removes from the list
        for (BroadcastReceiver receiver : new ArrayList<BroadcastReceiver>(receivers)
                ) {
            unregisterReceiver(receiver);
        }
        // The list is cleared even if the context was already gone, so receivers that could not be
        // unregistered are also dropped from tracking.
        receivers.clear();
        // After clear this instance keeps no context, so the next init replaces it.
        context.clear();
    }


}
