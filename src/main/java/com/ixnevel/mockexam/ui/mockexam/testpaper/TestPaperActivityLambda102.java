/*
 * Runnable that calls TestPaperActivity.on174End with the activity given to create; that is its
 * only field, so every run makes the same call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

final class TestPaperActivityLambda102 implements Runnable {
    private final TestPaperActivity activity;

    private TestPaperActivityLambda102(TestPaperActivity testPaperActivity) {
        this.activity = testPaperActivity;
    }

    public static Runnable create(TestPaperActivity testPaperActivity) {
        return new TestPaperActivityLambda102(testPaperActivity);
    }

    @Override
    public void run() {
        TestPaperActivity.on174End(this.activity);
    }
}
