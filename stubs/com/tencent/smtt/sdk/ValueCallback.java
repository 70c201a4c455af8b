/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): a value callback, the same as android.webkit's. */
package com.tencent.smtt.sdk;

/**
 * Receives a value from the web view (a script result, chosen files ...).
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
