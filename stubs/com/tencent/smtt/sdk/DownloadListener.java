/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): told when a page link is a download. */
package com.tencent.smtt.sdk;

/**
 * Told when the web view meets content it cannot show and that should be downloaded.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
