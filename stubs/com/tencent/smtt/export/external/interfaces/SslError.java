/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): an SSL error (the app only cancels the load). */
package com.tencent.smtt.export.external.interfaces;

/**
 * An SSL error met while loading a page.
 */
public interface SslError {
}
