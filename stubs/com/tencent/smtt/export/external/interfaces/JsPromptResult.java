/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): the answer to a JavaScript prompt. */
package com.tencent.smtt.export.external.interfaces;

/**
 * The user's answer to a JavaScript prompt, with the text typed.
 */
public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
