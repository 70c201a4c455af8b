/*
 * Listener with three outcome hooks for a save: canceled, a path, or failed.
 */
package com.evtania.app.support.appcompat;

public interface SaveCallback {

    void canceled();

    void callback(String path);

    void failed();
}
