/*
 * Wraps a BrowserActivity in a Runnable that passes it to the static
 * BrowserActivity._lambda$pauseRecordEvent$5 when run. The constructor is private, so
 * lambdaFactory$ is the only way to build one.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda6 implements Runnable {
    private final BrowserActivity browserActivity;

    private BrowserActivityLambda6(BrowserActivity browserActivity) {
        this.browserActivity = browserActivity;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity) {
        return new BrowserActivityLambda6(browserActivity);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$pauseRecordEvent$5(this.browserActivity);
    }
}
