/*
 * Abstract class with one no-argument hook that subclasses fill in.
 */
package com.evtania.app.support.appcompat;

public abstract class Callback {

    public abstract void callback();

}
