package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that needs only the activity and defers the playStartCue body.
 */
final class TestPaperActivityLambda97 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda97(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(TestPaperActivity activity) {
    return new TestPaperActivityLambda97(activity);
  }

  @Override
  public void run() {
    TestPaperActivity.playStartCue(activity);
  }
}
