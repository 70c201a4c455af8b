/*
 * Single-method listener through which a caller receives one boolean value.
 */
package com.evtania.app.support.appcompat;

public interface BooleanCallback {

    void callback(boolean value);

}
