/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): goes on with or cancels a load after an SSL error. */
package com.tencent.smtt.export.external.interfaces;

/**
 * Decides what happens to a load that met an SSL error.
 */
public interface SslErrorHandler {
    void proceed();

    void cancel();
}
