/*
 * Runnable that calls TestPaperActivity.stopEvaluating with the activity passed to create; it
 * keeps no other state, so each run repeats the identical call.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * 开始评测的延迟回调
 */
final class TestPaperActivityLambda100 implements Runnable {
    private final TestPaperActivity activity;

    private TestPaperActivityLambda100(TestPaperActivity testPaperActivity) {
        this.activity = testPaperActivity;
    }

    public static Runnable create(TestPaperActivity testPaperActivity) {
        return new TestPaperActivityLambda100(testPaperActivity);
    }

    @Override
    public void run() {
        TestPaperActivity.stopEvaluating(this.activity);
    }
}
