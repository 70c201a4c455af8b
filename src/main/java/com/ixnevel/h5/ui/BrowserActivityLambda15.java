/*
 * Holds a BrowserActivity and a String so the two can be run later as a Runnable. run() hands
 * both, in that order, to the static BrowserActivity._lambda$checkIsDownloadEvent$14. Instances
 * come only from lambdaFactory$.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda15 implements Runnable {
    private final BrowserActivity browserActivity;
    private final String value;

    private BrowserActivityLambda15(BrowserActivity browserActivity, String value) {
        this.browserActivity = browserActivity;
        this.value = value;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, String value) {
        return new BrowserActivityLambda15(browserActivity, value);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$checkIsDownloadEvent$14(this.browserActivity, this.value);
    }
}
