package com.ixnevel.corelib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A small event bus for the module screens: a screen registers while it is shown, and an event
 * posted from any thread is handed to every registered screen on the main thread.
 */
public class EventBusManager {

    private static EventBusManager sEventBusManager;

    private final List<SubscriberListener> mSubscribers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private EventBusManager() {
    }

    public static synchronized EventBusManager getInstance() {
        if (sEventBusManager == null) {
            sEventBusManager = new EventBusManager();
        }
        return sEventBusManager;
    }

    /**
     * A subscriber already registered is not added again.
     */
    public synchronized void register(SubscriberListener subscriber) {
        if (subscriber != null && !mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public synchronized void unRegister(SubscriberListener subscriber) {
        mSubscribers.remove(subscriber);
    }

    /**
     * Delivers at once when called on the main thread, otherwise through the main looper.
     */
    public void post(final MessageEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(MessageEvent event) {
        List<SubscriberListener> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(mSubscribers);
        }
        for (SubscriberListener subscriber : subscribers) {
            subscriber.onEventHandler(event);
        }
    }

    /**
     * An event: its type code says what happened (for example 20000100 after the class changed).
     */
    public static class MessageEvent {

        public int eventType;

        public Object data;

        public MessageEvent(int eventType) {
            this.eventType = eventType;
        }

        public MessageEvent(int eventType, Object data) {
            this.eventType = eventType;
            this.data = data;
        }
    }

    public interface SubscriberListener {

        void onEventHandler(MessageEvent event);
    }
}
