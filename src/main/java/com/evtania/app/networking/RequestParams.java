package com.evtania.app.networking;

/**
 * Request parameters of android-async-http under the component's package name (relocated
 * library); all behaviour is the served library's.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public RequestParams() {
        super();
    }
}
