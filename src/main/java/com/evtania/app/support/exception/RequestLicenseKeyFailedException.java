/*
 * Unchecked exception for a failed request for the distribution key, with a fixed default message
 * when none is given.
 */
package com.evtania.app.support.exception;

public class RequestLicenseKeyFailedException extends RuntimeException{
    public RequestLicenseKeyFailedException(){
        this("请求应用程序的分发密钥失败!");
    }


    public RequestLicenseKeyFailedException(String detailMessage) {
        super(detailMessage);
    }
}
