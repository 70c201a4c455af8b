/*
 * Runnable that calls TestPaperActivity.startRetellEvaluating with the activity supplied to
 * create; it holds nothing else, so repeated runs repeat the same call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

final class TestPaperActivityLambda105 implements Runnable {
    private final TestPaperActivity activity;

    private TestPaperActivityLambda105(TestPaperActivity testPaperActivity) {
        this.activity = testPaperActivity;
    }

    public static Runnable create(TestPaperActivity testPaperActivity) {
        return new TestPaperActivityLambda105(testPaperActivity);
    }

    @Override
    public void run() {
        TestPaperActivity.startRetellEvaluating(this.activity);
    }
}
