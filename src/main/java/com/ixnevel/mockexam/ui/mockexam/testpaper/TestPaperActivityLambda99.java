package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that hands the held activity to TestPaperActivity.playStopCue, so it can be
 * posted or scheduled later.
 */
final class TestPaperActivityLambda99 implements Runnable {
    private final TestPaperActivity activity;

    TestPaperActivityLambda99(TestPaperActivity testPaperActivity) {
        this.activity = testPaperActivity;
    }

    @Override
    public void run() {
        TestPaperActivity.playStopCue(this.activity);
    }
}
