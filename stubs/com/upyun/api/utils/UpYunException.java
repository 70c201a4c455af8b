/* Stand-in for the UpYun form-upload SDK (com.upyun.api): an upload failure. */
package com.upyun.api.utils;

/**
 * An upload that failed, with UpYun's code.
 */
public class UpYunException extends Exception {
    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }
}
