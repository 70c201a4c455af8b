/*
 * Wraps a BrowserActivity in a Runnable that passes it to the static
 * BrowserActivity._lambda$audioPlayCompelete$8 when run. The constructor is private, so
 * lambdaFactory$ is the only way to build one.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda9 implements Runnable {
    private final BrowserActivity browserActivity;

    private BrowserActivityLambda9(BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity) {
        return new BrowserActivityLambda9(browserActivity);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$audioPlayCompelete$8(this.browserActivity);
    }
}
