/*
 * Unchecked exception for a locked serial number, with a fixed default message when none is given.
 */
package com.evtania.app.support.exception;

public class LicenseIsLockedException extends RuntimeException {
    public LicenseIsLockedException() {
        this("序列号已被锁定, 不能用于激活新的设备!");
    }

    public LicenseIsLockedException(String detailMessage) {
        super(detailMessage);
    }
}
