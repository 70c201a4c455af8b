/*
 * Unchecked exception for an invalid serial number, with a fixed default message when none is
 * given.
 */
package com.evtania.app.support.exception;

public class LicenseIsInvalidException extends RuntimeException {
    public LicenseIsInvalidException() {
        this("无效的序列号!");
    }

    public LicenseIsInvalidException(String detailMessage) {
        super(detailMessage);
    }

}
