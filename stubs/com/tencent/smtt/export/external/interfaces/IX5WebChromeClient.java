/* Stand-in for the Tencent X5 web view SDK (com.tencent.smtt): only the custom-view callback the app uses. */
package com.tencent.smtt.export.external.interfaces;

/**
 * The X5 chrome client interface; the app uses only its custom (full-screen video) view callback.
 */
public interface IX5WebChromeClient {

    /**
     * Tells the web view that the app has hidden the custom view.
     */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
