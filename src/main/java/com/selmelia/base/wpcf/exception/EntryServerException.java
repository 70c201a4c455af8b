/*
 * Checked exception EntryClient throws when the address wait is interrupted, times out after 10 s,
 * or ends with a null address.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 请求服务端异常
 *
 */
public class EntryServerException extends Exception {

    private static final long serialVersionUID = -14644623874608387L;

    public EntryServerException() {

    }

    public EntryServerException(String message) {
        super(message);
    }

    public EntryServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntryServerException(Throwable cause) {
        super(cause);
    }

}
