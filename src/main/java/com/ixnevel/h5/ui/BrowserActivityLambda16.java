/*
 * Wraps a BrowserActivity in a Runnable that passes it to the static
 * BrowserActivity._lambda$downloadFilesFailed$15 when run. The constructor is private, so
 * lambdaFactory$ is the only way to build one.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda16 implements Runnable {
    private final BrowserActivity browserActivity;

    private BrowserActivityLambda16(BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity) {
        return new BrowserActivityLambda16(browserActivity);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$downloadFilesFailed$15(this.browserActivity);
    }
}
