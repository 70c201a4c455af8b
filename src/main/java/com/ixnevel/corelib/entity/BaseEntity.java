package com.ixnevel.corelib.entity;

/**
 * Envelope of every module reply: {"status": ..., "msg": ..., "data": ...}; status "1000" is
 * success.
 */
public class BaseEntity<T> {

    public String status;

    public String msg;

    public T data;

    @Override
    public String toString() {
        return "BaseEntity{status='" + status + "', msg='" + msg + "', data=" + data + '}';
    }
}
