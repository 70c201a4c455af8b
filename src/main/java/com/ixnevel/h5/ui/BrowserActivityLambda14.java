/*
 * Wraps a BrowserActivity in a Runnable that passes it to the static
 * BrowserActivity._lambda$ramSizeEvent$13 when run. The constructor is private, so lambdaFactory$
 * is the only way to build one.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda14 implements Runnable {
    private final BrowserActivity browserActivity;

    private BrowserActivityLambda14(BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity) {
        return new BrowserActivityLambda14(browserActivity);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$ramSizeEvent$13(this.browserActivity);
    }
}
