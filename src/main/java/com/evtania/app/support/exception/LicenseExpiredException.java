/*
 * Unchecked exception for an expired serial number, with a fixed default message when none is
 * given.
 */
package com.evtania.app.support.exception;

public class LicenseExpiredException extends RuntimeException {
    public LicenseExpiredException(){
        this("序列号已过期!");
    }


    public LicenseExpiredException(String detailMessage) {
        super(detailMessage);
    }



}
