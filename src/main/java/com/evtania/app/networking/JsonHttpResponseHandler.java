package com.evtania.app.networking;

/**
 * JSON response handler of android-async-http under the component's package name (relocated
 * library); all behaviour is the served library's.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

    public JsonHttpResponseHandler() {
        super();
    }
}
