/*
 * Checked exception EntryClient.init throws when the MINA connect fails; it keeps the
 * RuntimeIoException's message and the exception itself as its cause.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 连接异常
 */
public class EntryServerConnectionException extends Exception {

    private static final long serialVersionUID = -2333798922478554479L;

    public EntryServerConnectionException() {

    }

    public EntryServerConnectionException(String message) {
        super(message);
    }

    public EntryServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EntryServerConnectionException(Throwable cause) {
        super(cause);
    }

}
