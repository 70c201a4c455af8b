package com.selmelia.jalvilio.android.entity;

/**
 * One positional argument of an asynchronous task: callers wrap each value (ticket, URL, parameter
 * map ...) and the task unwraps it by position.
 */
public class Params {
    private Object object;

    public Params() {
    }

    public Params(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

}
