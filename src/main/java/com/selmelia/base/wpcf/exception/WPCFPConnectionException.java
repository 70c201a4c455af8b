/*
 * Checked exception for connection failures, constructed with no detail, a message, a cause, or a
 * message together with its cause.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCFP 连接异常
 */
public class WPCFPConnectionException extends Exception {

    private static final long serialVersionUID = -1212138267801346325L;

    public WPCFPConnectionException() {

    }

    public WPCFPConnectionException(String message) {
        super(message);
    }

    public WPCFPConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public WPCFPConnectionException(Throwable cause) {
        super(cause);
    }
}
