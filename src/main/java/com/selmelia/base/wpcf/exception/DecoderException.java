/*
 * Checked exception for a decoding failure, built from either a message or a cause.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 解码异常
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = -5373294607669990970L;

    public DecoderException(String pMessage) {
        super(pMessage);
    }

    public DecoderException(Throwable e) {
        super(e);
    }

}
