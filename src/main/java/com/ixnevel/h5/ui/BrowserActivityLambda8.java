/*
 * Captures a BrowserActivity and a ResultBody so they can be handed over later as a Runnable.
 * run() passes both to the static BrowserActivity._lambda$onEnd$7. The constructor is private, so
 * instances come only from lambdaFactory$.
 */
package com.ixnevel.h5.ui;

import com.constraint.ResultBody;

final class BrowserActivityLambda8 implements Runnable {
    private final BrowserActivity browserActivity;
    private final ResultBody resultBody;

    private BrowserActivityLambda8(BrowserActivity browserActivity, ResultBody resultBody) {
        this.browserActivity = browserActivity;
        this.resultBody = resultBody;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, ResultBody resultBody) {
        return new BrowserActivityLambda8(browserActivity, resultBody);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$onEnd$7(this.browserActivity, this.resultBody);
    }
}
