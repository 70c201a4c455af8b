/*
 * Holds a BrowserActivity and a back URL so the two can be run later as a Runnable. run() hands
 * both, in that order, to the static BrowserActivity._lambda$backPageEvent$3. Instances come only
 * from lambdaFactory$.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda4 implements Runnable {
    private final BrowserActivity browserActivity;
    private final String backUrl;

    private BrowserActivityLambda4(BrowserActivity browserActivity, String backUrl) {
        this.browserActivity = browserActivity;
        this.backUrl = backUrl;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, String backUrl) {
        return new BrowserActivityLambda4(browserActivity, backUrl);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$backPageEvent$3(this.browserActivity, this.backUrl);
    }
}
