/*
 * Generic single-method listener that receives one result of type T.
 */
package com.evtania.app.support.appcompat;

public interface ResultCallback<T> {

    void callback(T result);

}
