package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

/**
 * Runnable that carries two strings and an entity into the activity's startEvaluatingTextCopy body,
 * so the work can run later.
 */
final class TestPaperActivityLambda96 implements Runnable {
  private final TestPaperActivity activity;
  private final String firstText;
  private final String secondText;
  private final TestPaperEntity entity;

  private TestPaperActivityLambda96(TestPaperActivity activity, String firstText, String secondText,
      TestPaperEntity entity) {
    this.activity = activity;
    this.firstText = firstText;
    this.secondText = secondText;
    this.entity = entity;
  }

  public static Runnable create(TestPaperActivity activity, String firstText, String secondText,
      TestPaperEntity entity) {
    return new TestPaperActivityLambda96(activity, firstText, secondText, entity);
  }

  @Override
  public void run() {
    // This calls startEvaluatingTextCopy, not startEvaluatingText, although it captures the same
    // fields as that runnable.
    TestPaperActivity.startEvaluatingTextCopy(activity, firstText, secondText, entity);
  }
}
