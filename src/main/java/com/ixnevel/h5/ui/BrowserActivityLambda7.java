/*
 * Captures a BrowserActivity and a JSONObject so they can be handed over later as a Runnable.
 * run() passes both to the static BrowserActivity._lambda$OnResult$6. The constructor is private,
 * so instances come only from lambdaFactory$.
 */
package com.ixnevel.h5.ui;

import org.json.JSONObject;

final class BrowserActivityLambda7 implements Runnable {
    private final BrowserActivity browserActivity;
    private final JSONObject jsonObject;

    private BrowserActivityLambda7(BrowserActivity browserActivity, JSONObject jsonObject) {
        this.browserActivity = browserActivity;
        this.jsonObject = jsonObject;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, JSONObject jsonObject) {
        return new BrowserActivityLambda7(browserActivity, jsonObject);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$OnResult$6(this.browserActivity, this.jsonObject);
    }
}
