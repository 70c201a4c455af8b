/*
 * Keeps scroll listeners in add order and passes each event to every one of them. Duplicates are
 * not checked, so a listener added twice hears each event twice.
 */
package com.obnetec.bigappleui.viewpage.event;

import java.util.LinkedList;

public class ScrollEventAdapter {

    LinkedList<OnScrollCompleteListener> onScrollCompleteListenerList = new LinkedList<OnScrollCompleteListener>();

    public void notifyEvent(ScrollEvent event) {
        for (OnScrollCompleteListener listener : onScrollCompleteListenerList) {
            listener.onScrollComplete(event);
        }
    }

    public void addListener(OnScrollCompleteListener listener) {
        onScrollCompleteListenerList.add(listener);
    }
}
