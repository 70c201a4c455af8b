/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): the answer to a JavaScript alert/confirm. */
package com.tencent.smtt.export.external.interfaces;

/**
 * The user's answer to a JavaScript dialog.
 */
public interface JsResult {
    void cancel();

    void confirm();
}
