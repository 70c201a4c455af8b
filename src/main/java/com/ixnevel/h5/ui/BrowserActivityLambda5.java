/*
 * Holds a BrowserActivity and a play URL so the two can be run later as a Runnable. run() hands
 * both, in that order, to the static BrowserActivity._lambda$playRecordEvent$4. Instances come
 * only from lambdaFactory$.
 */
package com.ixnevel.h5.ui;

final class BrowserActivityLambda5 implements Runnable {
    private final BrowserActivity browserActivity;
    private final String playUrl;

    private BrowserActivityLambda5(BrowserActivity browserActivity, String playUrl) {
        this.browserActivity = browserActivity;
        this.playUrl = playUrl;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, String playUrl) {
        return new BrowserActivityLambda5(browserActivity, playUrl);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$playRecordEvent$4(this.browserActivity, this.playUrl);
    }
}
