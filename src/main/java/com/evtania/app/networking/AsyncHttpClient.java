package com.evtania.app.networking;

/**
 * The component's HTTP client: android-async-http's client, kept under the component's own
 * package name (the library was relocated here). All behaviour is the served library's.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public AsyncHttpClient() {
        super();
    }
}
