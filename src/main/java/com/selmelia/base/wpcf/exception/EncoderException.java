/*
 * Checked exception for an encoding failure, built from either a message or a cause.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 编码异常
 *
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 6067045681467831895L;

    public EncoderException(String pMessage) {
        super(pMessage);
    }

    public EncoderException(Throwable e) {
        super(e);
    }

}
