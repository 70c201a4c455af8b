/*
 * Keeps outline items and a position in one shared static instance that set() replaces and clear()
 * drops.
 */
package com.evtania.app.pdf.view.outline;

import com.evtania.app.pdf.core.OutlineItem;

public class OutlineData {

    private static OutlineData singleton;

    public OutlineItem[] items;
    public int position;

    public static void set(OutlineData data) {
        singleton = data;
    }

    public static void clear() {
        singleton = null;
    }

    /**
     * Lazily creates an empty instance, so it never returns null.
     */
    public static OutlineData get() {
        if (singleton == null) {
            singleton = new OutlineData();
        }
        return singleton;
    }
}
