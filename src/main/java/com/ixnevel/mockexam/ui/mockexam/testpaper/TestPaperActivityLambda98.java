package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that hands the held activity to TestPaperActivity.runStartCue, so it can be
 * posted or scheduled later.
 */
final class TestPaperActivityLambda98 implements Runnable {
    private final TestPaperActivity activity;

    TestPaperActivityLambda98(TestPaperActivity testPaperActivity) {
        this.activity = testPaperActivity;
    }

    @Override
    public void run() {
        TestPaperActivity.runStartCue(this.activity);
    }
}
