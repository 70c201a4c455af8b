package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that needs only the activity and defers the second startEvaluating body.
 */
final class TestPaperActivityLambda97 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivityLambda97(TestPaperActivity activity) {
    this.activity = activity;
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity) {
    return new TestPaperActivityLambda97(activity);
  }

  @Override
  public void run() {
    TestPaperActivity._lambda$startEvaluating$99(activity);
  }
}
