/*
 * General checked exception, constructed with no detail, a message, a cause, or a message together
 * with its cause.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCFP大类异常
 */
public class WPCFPException extends Exception {

    private static final long serialVersionUID = -1212138267801346325L;

    public WPCFPException() {

    }

    public WPCFPException(String message) {
        super(message);
    }

    public WPCFPException(String message, Throwable cause) {
        super(message, cause);
    }

    public WPCFPException(Throwable cause) {
        super(cause);
    }
}
